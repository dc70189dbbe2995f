/*
 * Finishes itself in onCreate, so it closes as soon as it opens and shows nothing.
 */
package sk.nordenor.zocmax;

import android.app.ListActivity;
import android.os.Bundle;

public class CloseActivity extends ListActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
