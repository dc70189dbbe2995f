/*
 * Shows a start button while center records are downloaded once from the API, stored as Node rows,
 * and marked done with the STARTED preference. onCreate first checks that flag and goes straight
 * to IndexActivity if it is set. Otherwise it shows the layout with a disabled loading button and
 * fires one asynchronous request. The request's callback saves every entry of the response's data
 * array, then enables the button, whose click opens IndexActivity and closes this screen.
 */
package sk.nordenor.zocmax;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.nordenor.zocmax.model.Node;

public class FirstStartActivity extends Activity{

	AQuery aq;
	Button btnStart;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {        		
		super.onCreate(savedInstanceState);

		// The centres are downloaded once; later starts go straight on.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("STARTED", 0) == 1) {
			startActivity(new Intent(getApplicationContext(), IndexActivity.class));
			finish();
			return;
		}
        setContentView(R.layout.activity_firststart);
               
        aq = new AQuery(this);
        
        String url = Constants.API_URL + Constants.API_URL_CENTER;
        
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setText(getString(R.string.btn_loading));
                
        btnStart.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), IndexActivity.class);
                startActivity(i); 
                finish();
			}
        });
        // After setOnClickListener, which makes the button clickable again.
        btnStart.setClickable(false);
        
        // If the reply is null or its data array can't be read, a toast shows the status and the
        // flag stays unset, so the next launch downloads again.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
        	 
    		@Override
    		public void callback(String url, JSONObject json, AjaxStatus status) {
    			if(json != null){
		    			
    				try {
    					JSONArray data = json.getJSONArray("data");
    					    					    					
    					for(int i = 0; i < data.length(); i++){
    						JSONObject nodeApi = (JSONObject) data.get(i);
    						
    						Node node = new Node();
    	    				node.setFromJSONObject(nodeApi);
    	    				node.save(getApplicationContext());
    						
    						Log.d("Node", nodeApi.toString());
    					}
    					    				    						    					
    					// The button is enabled and the flag set only after every entry was saved;
    					// a JSONException midway leaves earlier nodes saved but the button still
    					// disabled.
    					btnStart.setClickable(true);
    					btnStart.setText(getString(R.string.btn_start));
    					
    					SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    					p.edit().putInt("STARTED", 1).commit();
		                
					} catch (JSONException e) {
						e.printStackTrace();
						
				        Toast.makeText(aq.getContext(), status.getCode()+":"+e.getMessage(), Toast.LENGTH_LONG).show();
					}
    			}else{    				
    				Toast.makeText(aq.getContext(), "Error:" + status.getMessage(), Toast.LENGTH_LONG).show();        				
    			}			
    		}    		 
        });
    }   
}
