/*
 * Enables the action bar's up affordance only from Honeycomb on; on older versions the call does
 * nothing, so callers need no version check of their own.
 */
package sk.nordenor.zocmax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

public class ActionBarCompat {

    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean showUp) {
        // If we have a new API, pass on the call
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBarCompatImpl.setDisplayHomeAsUpEnabled(activity, showUp);
        }
    }

    static class ActionBarCompatImpl {

        /**
         * Lint is silenced because the caller's SDK check guards this call.
         */
        @SuppressLint("NewApi")
        static void setDisplayHomeAsUpEnabled(Activity activity, boolean showUp) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(showUp);
        }
    }

}
