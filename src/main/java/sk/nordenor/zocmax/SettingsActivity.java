/*
 * Shows and stores notification preferences in the default SharedPreferences: an on/off flag, a
 * comma-separated type string and a center id. onCreate reads the stored values, maps the center
 * id to a spinner position and ticks the matching checkboxes. Each checkbox click and each spinner
 * selection then calls saveSettings, which rewrites all three keys from the current widget state.
 * The back button returns to IndexActivity.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;

import sk.nordenor.zocmax.model.Node;

public class SettingsActivity extends MyListActivity {
	protected String TAG = "SettingsActivity"; 
	protected Node center;
    Node node;
    private Spinner spinner;
    private Synchronisation synchronisation;
	LinearLayout actions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsactivity);
		initSearchForm();

		synchronisation = new Synchronisation(this.getApplicationContext(), aq);

		
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP reuses an IndexActivity already in the task and finishes
				// the activities above it instead of stacking a new one.
				Intent intent = new Intent(getApplicationContext(), IndexActivity.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);


			}
		});

		center = ((MyApplication) getApplication()).getCenter();
		if(center != null) {
			TextView header = (TextView) findViewById(R.id.header);
			header.setText(center.getNameShort());

		}

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// With nothing stored, notifications count as enabled with both news and discounts; a
		// notificationCenter below 1 falls back to the general "center" preference.
		int enabled = p.getInt("notificationEnabled", 1);
		String type = p.getString("notificationType", "news,discounts");
		int centerId = p.getInt("notificationCenter", 0);
		if(centerId < 1)
			centerId = p.getInt("center", 0);

		spinner = (Spinner) findViewById(R.id.notificationCenter);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.centers, android.R.layout.simple_spinner_item);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    spinner.setAdapter(adapter);

		    int centerIdPosition = 0;

		    // center id -> position in the spinner list
		    switch(centerId)
		    {
		    // Ids 1, 6 and 7 map to positions 1 to 3; any other id, including 0 and 5, selects
		    // position 0.
		    case 1:
		    	centerIdPosition = 1;
		    	break;
		    case 6:
		    	centerIdPosition = 2;
		    	break;
		    case 7:
		    	centerIdPosition = 3;
		    	break;
		    default:
		    	centerIdPosition = 0;
		    }

		    spinner.setSelection(centerIdPosition);
		adapter.notifyDataSetChanged();

		if (enabled>0) {
			aq.id(R.id.notificationEnabled).checked(true);
		}
		Log.d("Settings","IndexOf xxx"+type.indexOf("xxx")+(type.indexOf("xxx")>=0));
		Log.d("Settings","Center "+centerId+centerIdPosition);
		// These are substring tests, so "news,discounts" ticks both boxes and the stored "none"
		// ticks neither.
		if (type.indexOf("news")>=0) {
			aq.id(R.id.notificationTypeNews).checked(true);
		}
		if (type.indexOf("discounts")>=0) {
			aq.id(R.id.notificationTypeDiscounts).checked(true);
		}

		View.OnClickListener ol = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		};

		aq.id(R.id.notificationEnabled).clicked(ol);
		aq.id(R.id.notificationTypeNews).clicked(ol);
		aq.id(R.id.notificationTypeDiscounts).clicked(ol);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				saveSettings();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
	}

	void saveSettings() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		

		SharedPreferences.Editor e = p.edit();
		e.putInt("notificationEnabled", aq.id(R.id.notificationEnabled).isChecked()?1:0);
		// For example, both boxes ticked gives "news,discounts", only discounts gives "discounts",
		// and neither gives "none", which the loader in onCreate matches to no box.
		String type = "";
		if(aq.id(R.id.notificationTypeNews).isChecked())
			type += "news";
		if(aq.id(R.id.notificationTypeDiscounts).isChecked())
			type += (type!="" ? "," : "")+"discounts";
		if (type=="")
			type = "none";

		e.putString("notificationType", type);
		int centerId = 0;

		// spinner position -> center id
		int selcenter = spinner.getSelectedItemPosition();
		// This is the inverse of the mapping in onCreate, except that position 0 stores 5, which
		// loads back as position 0; any position above 3 leaves centerId at 0.
		switch(selcenter)
		{
		case 0:
			centerId = 5;
			break;
		case 1:
			centerId = 1;
			break;
		case 2:
			centerId = 6;
			break;
		case 3:
			centerId = 7;
			break;
		}
		e.putInt("notificationCenter", centerId);
		// commit writes synchronously on the calling thread, here the UI thread on every click or
		// selection.
		e.commit();
	}

}
