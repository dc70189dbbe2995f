/*
 * Application object holding the single database adapter and the selected center. dbSync lazily
 * creates the adapter for the NodeJoin and Node models, and getCenter calls it first, so it works
 * again after clearDb nulls the adapter. setCenter and getCenter share the center preference
 * holding a node id. clearDb also resets STARTED so the first-start download runs again.
 */
package sk.nordenor.zocmax;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.orm.androrm.DatabaseAdapter;
import com.orm.androrm.Filter;
import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sk.nordenor.zocmax.model.Node;
import sk.nordenor.zocmax.model.NodeJoin;

public class MyApplication extends Application {


	DatabaseAdapter dbAdapter;
	
	@Override
	public void onCreate() {	
		
		// AQuery limits are set before anything loads: at most 8 concurrent requests, and bitmaps
		// above 400*400 = 160000 pixels are not kept in the memory cache.
		AjaxCallback.setNetworkLimit(8);
		BitmapAjaxCallback.setIconCacheLimit(20);
		BitmapAjaxCallback.setCacheLimit(40);
		BitmapAjaxCallback.setPixelLimit(400*400);
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
		
		super.onCreate();
		dbSync();
	}	
    
	public String getAndroidId() {		
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);	
	}

	/**
	 * Returns selected Center (Node-table)
	 */
	public Node getCenter(){
		try{
			dbSync();
			
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			// 0 means none stored; only an id with exactly one matching Node is returned, and any
			// exception also yields null.
			int centerId = p.getInt("center", 0);
			
			if (centerId > 0) {
				QuerySet<Node> nodes = Node.objects(getApplicationContext()).all().filter(new Filter().is("node_id", centerId));
				if (nodes == null) {
					return null;
				}else if(nodes.count() == 1){
					return nodes.iterator().next();
				}	
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Sets selected Center
	 */
	public void setCenter(Node center){
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		p.edit().putInt("center", center.getNodeId()).commit();
	}
	
    
	// Create DB if not exists
	public void dbSync() {
		
		// Creates the adapter only once; after clearDb sets it to null, the next call builds it
		// again.
		if(dbAdapter == null){
			List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>(); 
			models.add(NodeJoin.class);
			models.add(Node.class);
			
			DatabaseAdapter.setDatabaseName("zocmax");
			dbAdapter = new DatabaseAdapter(getApplicationContext());			
			dbAdapter.setModels(models);
		}
	}
	
	public DatabaseAdapter getDbAdapter(){
		return dbAdapter;
	}
	
	void clearDb(){
		
		dbAdapter.close();
		
		File file = new File("/data/data/sk.nordenor.zocmax/databases/zocmax");		
		file.delete();
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		p.edit().putInt("STARTED", 0).commit();
		
		dbAdapter = null;
	}
	  
}
