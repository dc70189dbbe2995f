/*
 * Main menu screen for the selected center. onCreate makes sure the database adapter exists,
 * starts a version check and wires the search form. It then either sends the user to
 * CenterActivity when no center is stored, or shows the center's short name and starts a
 * background thread running run(). The list is filled with menu entries whose ids, not their
 * positions, decide in onListItemClick which screen opens. run() performs the center's
 * synchronisation calls and then sets or cancels the alarm from the notification preference.
 */
package sk.nordenor.zocmax;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.service.MarketService;

import java.util.ArrayList;

import sk.nordenor.zocmax.adapter.MainMenuAdapter;
import sk.nordenor.zocmax.model.MainMenuItem;
import sk.nordenor.zocmax.model.Node;

public class IndexActivity extends MyListActivity implements Runnable {
	
	/**
	 * Set only when a stored center exists; used by the detail, navigation and sync steps.
	 */
	Node center;
	ArrayList<MainMenuItem> items;
	protected Synchronisation synchronisation;
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {      		      		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indexactivity);             
        
        ((MyApplication) getApplication()).dbSync();
        
        // Built before the thread starts, since run() uses it off the UI thread; it shares the aq
        // instance created in MyListActivity.onCreate.
        synchronisation = new Synchronisation(getApplicationContext(), aq);
                        
        MarketService ms = new MarketService(this);
        ms.level(MarketService.MINOR).checkVersion();	
        
        // Needs setContentView above, since it looks up the search views in this layout.
        initSearchForm();
                        
        if(!isNetworkAvailable()){        	
        	Toast.makeText(this, getString(R.string.noConnections), Toast.LENGTH_LONG).show();
        }
        
        // Check if there is center selected
        if( ((MyApplication) getApplication()).getCenter() == null){
        	// Not set > go to center selection
        	Intent i = new Intent(getApplicationContext(), CenterActivity.class);
            startActivity(i);
            // finish() does not end this method, so the menu and back button below are still set
            // up.
            finish();
        }else{
        	// Selected > get center and update      			
            center = ((MyApplication) getApplication()).getCenter();
            
            if(center != null){
            	TextView header = (TextView) findViewById(R.id.header);
            	header.setText(center.getNameShort());
            	
            	trackPageView("/" + center.getName() +"/index");
            	
				// Run synchronisation in thread
            	Thread th = new Thread(this);
        		th.start();
            }
            
        }
        
        
        // Main menu
		items = new ArrayList<MainMenuItem>();
		// The first argument is the id matched in onListItemClick, so rows can be reordered as
		// long as ids stay matched there.
		items.add(new MainMenuItem(3, "Predajne", R.drawable.ic_business));
		items.add(new MainMenuItem(1, "Podujatia", R.drawable.ic_podujatia));
		items.add(new MainMenuItem(2, "Akcie a zľavy", R.drawable.ic_discount));
		items.add(new MainMenuItem(5, "Informácie o centre", R.drawable.ic_info));
		items.add(new MainMenuItem(6, "Mapa centra", R.drawable.ic_location));
		items.add(new MainMenuItem(7, "Navigovať do centra", R.drawable.ic_navigate));	        
    	items.add(new MainMenuItem(9, "Zmena centra", R.drawable.ic_change));
		items.add(new MainMenuItem(11, "Nastavenia", R.drawable.ic_gear));		
		items.add(new MainMenuItem(10, "Čítačka QR kódov", R.drawable.ic_qrcode));
		
		setListAdapter(new MainMenuAdapter(this, R.layout.indexactivity_item, items));                
		       
        View back =  findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), CenterActivity.class);
				startActivity(i);
				finish();
			}			
		});	
				        
    }    
	
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// Branches on the item's id rather than its position, e.g. tapping the first row gives id
		// 3 and opens CategoriesActivity.
		switch (items.get(position).id) {
			case 3:{
				Intent i = new Intent(getApplicationContext(), CategoriesActivity.class);
				startActivity(i);                      	   
				break;
			}
			case 1:{
				Intent i = new Intent(getApplicationContext(), NewsActivity.class);
				startActivity(i);                      	
				break;
			}
			case 2:{
				Intent i = new Intent(getApplicationContext(), DiscountsActivity.class);
				startActivity(i);
				break;
			}
			case 5:{
				Intent i = new Intent(getApplicationContext(), DetailActivity.class);
				i.putExtra("node_id", center.getNodeId());
                startActivity(i);            
				break;
			}
			case 6:{		
				Intent i = new Intent(getApplicationContext(), MyMapActivity.class);
				startActivity(i);               	
				break;
			}			
			case 7:{
			
				// Builds the destination from the center's coordinates, e.g. latitude 48.1 and
				// longitude 17.1 give daddr=48.1,17.1, and opens it with ACTION_VIEW so any app
				// handling the link can show the route.
				String geoLatLng = center.getLatitude()+","+center.getLongitude();
				String geoUri = "http://maps.google.com/maps?saddr=&daddr="+geoLatLng;
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(geoUri));
                startActivity(i);     				
				
				break;
			}
			// Unlike the other entries, this one also finishes the menu screen, as the back view
			// in onCreate does.
			case 9:{
				Intent i = new Intent(getApplicationContext(), CenterActivity.class);
				startActivity(i); 
				finish();
				break;
			}
			case 11:{
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(i); 				
				break;
			}
			case 99:{
				((MyApplication) getApplication()).clearDb();
				System.exit(0);
				finish();
				break;
			}
			case 10:{
				Intent i = new Intent(getApplicationContext(), ReaderActivity.class);
				startActivity(i); 				
				break;
			}
		}
	}
	
	
	
	/**
	 * Runs on the thread started in onCreate: the three sync calls go in sequence for the current
	 * center, then saveLastTime. notificationEnabled defaults to 1, so the alarm is set unless 0
	 * or less was stored.
	 */
	public void run() {		
		// Sync discounts, shops and joins
		synchronisation.syncDiscounts(center);
		synchronisation.syncBusiness(center);
		synchronisation.syncJoins(center);
		synchronisation.saveLastTime();
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int notificationEnabled = p.getInt("notificationEnabled", 1);
        if (notificationEnabled > 0) {
            synchronisation.setAlarm(getApplicationContext());
        } else {
            synchronisation.cancelAlarm(getApplicationContext());
        }
				
	}
}
