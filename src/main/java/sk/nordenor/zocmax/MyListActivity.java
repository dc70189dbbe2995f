/*
 * Base class for the list screens: onCreate creates the AQuery helper and starts an analytics
 * session, which onDestroy stops. Subclasses call trackPageView, isNetworkAvailable and, after
 * setContentView, initSearchForm. The search form swaps places with the menu and header views.
 * Submitting from the keyboard hands non-empty text to SearchActivity as the query extra.
 */
package sk.nordenor.zocmax;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import sk.nordenor.zocmax.model.Node;

public class MyListActivity extends ListActivity {

	protected AQuery aq;
	protected GoogleAnalyticsTracker tracker; 
	
	// Search
	protected EditText searchText;
	protected ActionBar actionBar;
	protected List<Node> searchNodes;
	protected ListView searchList;
	
	/**
	 * When false, keyboard submits in the search field are ignored.
	 */
	protected Boolean searchActive = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(Constants.GA_CODE, this);
		
        aq = new AQuery(this);
    }
	
	/**
	 * Each page view is dispatched immediately after being tracked.
	 */
	protected void trackPageView(String tag){
		tracker.trackPageView(tag);
		tracker.dispatch();
	}
	
	/**
	 * Only checks that some active network exists; it does not test whether that network is
	 * connected.
	 */
	protected boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	protected void initSearchForm(){
				
		aq.id(R.id.search).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSearchForm();
				searchTextFocus(true);
			}			
		});
		
		aq.id(R.id.search_cancel).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hideSearchForm();
				searchTextFocus(false);
			}			
		});
		
		searchText = (EditText) findViewById(R.id.search_text);
		// Returning true consumes every editor action, whether or not searchActive lets the search
		// start.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(searchActive){					
					showSearchActivity();
				}				
				return true;
			}
		});
	}
	
	public void showSearchForm(){
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.header).setVisibility(View.GONE);
		findViewById(R.id.search_form).setVisibility(View.VISIBLE);
	}
	
	public void searchTextFocus(Boolean focus){
		if(focus){
			searchText.requestFocus();
			// Showing and hiding the keyboard are posted on the field, so they run on the UI
			// thread 200 ms later, after requestFocus above.
			searchText.postDelayed(new Runnable() {
		        public void run() {
		            InputMethodManager keyboard = (InputMethodManager)
		            MyListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		            keyboard.showSoftInput(searchText, 0);
		        }
		    },200);
		}else{
			searchText.postDelayed(new Runnable() {
		        public void run() {
		            InputMethodManager keyboard = (InputMethodManager)
		            MyListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		            keyboard.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		        }
		    },200);
		}
	}
	
	public void hideSearchForm(){	
		findViewById(R.id.menu).setVisibility(View.VISIBLE);
		findViewById(R.id.header).setVisibility(View.VISIBLE);
		findViewById(R.id.search_form).setVisibility(View.GONE);
		
		// Clearing the text means each reopened form starts empty.
		searchText.setText("");
	}
	
	public void showSearchActivity(){
		searchTextFocus(false);   
		Editable text = searchText.getText();
    	
		// Empty input keeps the form open and only shows a toast; e.g. shoes starts SearchActivity
		// with query shoes, then the form is hidden and cleared.
		if(text.length()>0){    		
    		Intent i = new Intent(getApplicationContext(), SearchActivity.class);
    		i.putExtra("query", text.toString());
    		startActivity(i);              	           	
    		hideSearchForm();    		
    	}else{
    		Toast.makeText(this, "Musíte zadať výraz", Toast.LENGTH_SHORT).show();          		
    	}
    	
		Log.d("Search", "showSearchActivity");
		Log.d("Search", "Výraz: "+ text);
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		tracker.stopSession();
	}
}
