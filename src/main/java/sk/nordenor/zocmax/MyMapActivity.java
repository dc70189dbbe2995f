/*
 * Shows the current center's map with a floor-plan image under pins for the nodes on the chosen
 * floor and category. onCreate reads the node to highlight and the start floor from the intent,
 * then builds the floor and category dialogs. Each choice calls reloadItems, which clears the
 * overlays and starts run on a new thread. run fetches the center config, requests the floor
 * bitmap and loads the nodes. It hands each pin to the main thread through mapHandler, then sends
 * a last message that moves the map and redraws. activeFloor, activeCategory, animateToGeopoint,
 * markers and mapOverlays are shared between the two threads.
 */
package sk.nordenor.zocmax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Overlay;
import com.orm.androrm.Filter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sk.nordenor.zocmax.map.Coordinate;
import sk.nordenor.zocmax.map.CustomItemizedOverlay;
import sk.nordenor.zocmax.map.CustomOverlayItem;
import sk.nordenor.zocmax.map.GroundOverlay;
import sk.nordenor.zocmax.map.GroundOverlayData;
import sk.nordenor.zocmax.map.OnSingleTapListener;
import sk.nordenor.zocmax.map.TapControlledMapView;
import sk.nordenor.zocmax.model.Node;

public class MyMapActivity extends MapActivity implements Runnable {
	AQuery aq;
	List<Overlay> mapOverlays;
	private TapControlledMapView mapView;
	private ProgressDialog progressDialog;
	protected Node center;
	private GeoPoint animateToGeopoint;
	private CustomItemizedOverlay<CustomOverlayItem> markers;
	private Synchronisation sync;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Node id from the "node_id" extra, 0 when absent; the node with this id gets the red pin and
	 * the final zoom.
	 */
	private int showNode;
	private AlertDialog floorDialog;
	private AlertDialog categoryDialog;
	/**
	 * Used both as the checked position in the floor dialog and as the suffix of the config key,
	 * so floor 1 reads "floorMap1".
	 */
	private int activeFloor = 1;
	private JSONObject centerConfigData;
	private List<Node> categoriesList;
	private Node activeCategory;
	/**
	 * Position of activeCategory in categoriesList, which is also the checked row of the category
	 * dialog.
	 */
	protected int activeCategoryItem = 0;
	private GroundOverlay groundOverlay;
	/**
	 * Created on the main thread with the activity, so both its messages and its posted runnables
	 * run there; the empty message from run comes after the pin runnables and zooms to 22 on the
	 * highlighted node when one was found.
	 */
	private Handler mapHandler = new Handler() {		
	    @Override
	    public void handleMessage(Message msg) {
	    	if (animateToGeopoint!=null) {
	    		mapView.getController().animateTo(animateToGeopoint);
	    		mapView.getController().setZoom(22);
	    	}
	    	mapView.postInvalidate();
	    }
	  };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network shows a toast and asks to close; finish() only schedules that, so the
		// rest of onCreate still runs.
		if (info==null) {
			Toast.makeText(this, getString(R.string.noConnectionsAndAccess), Toast.LENGTH_LONG).show();
			finish();
		}
        aq = new AQuery(this);
        sync = new Synchronisation(this, aq);
        setContentView(R.layout.mymapactivity);
        
        mapView = (TapControlledMapView) findViewById(R.id.mapview);
	    mapView.setBuiltInZoomControls(true);
	    mapView.setOnSingleTapListener(new OnSingleTapListener() {
			public boolean onSingleTap(MotionEvent e) {
				// Tapping the map closes the open balloon of the overlay held in markers.
				if (markers!=null) markers.hideAllBalloons();
				return true;
			}
		});		
	    center = ((MyApplication)getApplication()).getCenter();
        aq.id(R.id.header).text(center.getNameShort());   
        aq.id(R.id.back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}); 
        mapOverlays = mapView.getOverlays();
        mapView.invalidate();
        // Starts on the center at zoom 20; a highlighted node later moves the view to zoom 22.
        mapView.getController().animateTo(center.getGeoPoint());
        mapView.getController().setZoom(20);

        Intent activeIntent = getIntent(); 		
		showNode = activeIntent.getIntExtra("node_id", 0);
		activeFloor = activeIntent.getIntExtra("activeFloor", 1);
		

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(Constants.GA_CODE, this);
		
		
		// Runs before the dialogs exist, with the intent's floor and the still unset category, so
		// the first load tracks no category and queries category 0.
		reloadItems();			

		CharSequence items[] = {"Garáž", "Prízemie", "1. poschodie"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Vyberte poschodie");
		// The clicked position becomes activeFloor, so the second entry is floor 1 in both the
		// config key and the node query.
		builder.setSingleChoiceItems(items, activeFloor, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	activeFloor = item;
		    	mapView.getController().animateTo(center.getGeoPoint());
		    	reloadItems();
		        dialog.cancel();
		    }
		});
		floorDialog = builder.create();
        aq.id(R.id.floorSelect).clicked(new View.OnClickListener() {				
	        @Override
	        public void onClick(View v) {
	        	floorDialog.show();
	        }
	    });
        
        center = ((MyApplication)getApplication()).getCenter();
		if (center!=null) {
			aq.id(R.id.header).text(center.getNameShort());  
		}	
		
		View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Categories come from the local database by name; a made-up "all" entry with id 0 is then
		// appended last.
		Filter filter = new Filter().is("node_type", "category");
		categoriesList = Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name").toList();
		Node allCategories = new Node();
		allCategories.setNodeId(0);
		allCategories.setName("Všetky kategórie");
		if (activeCategory==null) {
			activeCategory = allCategories;
			// Taken before the append, so with 5 categories it is 5, the row of the appended "all"
			// entry.
			activeCategoryItem = categoriesList.size();
		}
		categoriesList.add(allCategories);
		List<String> listItems = new ArrayList<String>();

		if (categoriesList.size()>0) {
			Iterator<Node> iterator = categoriesList.iterator();
			while(iterator.hasNext()) {
			    listItems.add(iterator.next().getName());
			}
		}
		CharSequence[] categories = listItems.toArray(new CharSequence[listItems.size()]);
		AlertDialog.Builder categoryBuilder = new AlertDialog.Builder(this);
		categoryBuilder.setTitle("Vyberte kategóriu");
		// Rows follow categoriesList order, so the clicked position picks the matching Node.
		categoryBuilder.setSingleChoiceItems(categories, activeCategoryItem, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int item) {
		    	activeCategory = categoriesList.get(item);
		    	activeCategoryItem = item;
		    	mapView.getController().animateTo(center.getGeoPoint());
		    	reloadItems();
		        dialog.cancel();
		    }
		});
		categoryDialog = categoryBuilder.create();
        aq.id(R.id.categorySelect).clicked(new View.OnClickListener() {				
	        @Override
	        public void onClick(View v) {
	        	categoryDialog.show();
	        }
	    });
    }
    
    /**
     * Hides balloons before clearing overlays, shows a blocking progress dialog that run cancels,
     * then starts the worker. The page view reads "/<center>/map/floor-<n>" plus "/<category>"
     * once a category is set.
     */
    void reloadItems() {
    	if (markers!=null) markers.hideAllBalloons();
    	// The floor plan, the pins and the highlighted point of the last load go; the new ones come
    	// in on the worker.
    	mapOverlays.clear();
    	animateToGeopoint = null;
		progressDialog = ProgressDialog.show(MyMapActivity.this, "", "Nahrávam mapu. Čakajte prosím...", true);
        Thread thread = new Thread(this);
        thread.start();
        String cname = "";
        if (activeCategory!=null) 
        	cname = "/"+activeCategory.getName();
        
    	tracker.trackPageView("/"+center.getName()+"/map/floor-"+activeFloor+cname);
		tracker.dispatch();
    }

       
    @Override
    protected void onStop() {
    	super.onStop();
    	// Closes the progress dialog if the user leaves while a load is still running.
    	if (progressDialog!=null) progressDialog.cancel();
    }


	/**
	 * MapActivity requires this; no route is ever drawn here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Worker body. It loads the center config, requests the floor bitmap, then adds the pins.
	 * Its looper is quit before Looper.loop() at the end, so the thread ends after the load.
	 */
	public void run() {
		Looper.prepare();
		
		try {
				AQUtility.setDebug(false);
				// The config request is keyed by the center's node id.
				String url = Constants.API_URL + Constants.API_URL_CONFIG + center.getNodeId();
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
				cb.url(url).type(JSONObject.class);
				
				// Blocks this worker thread until the config response or an error arrives.
				aq.sync(cb);
				JSONObject json = cb.getResult();
				AjaxStatus status = cb.getStatus();
				
				if (json!=null) {
					this.centerConfigData = json.getJSONObject("data");
					// A floor without a map key gets no floor plan; its pins still come.
					String mapUrl = centerConfigData.optString("floorMap"+activeFloor);

					// The floor image is cached for one hour.
					if (mapUrl.length() > 0) aq.ajax(mapUrl, Bitmap.class, DateUtils.HOUR_IN_MILLIS, new AjaxCallback<Bitmap>(){
						@Override
						public void callback(String url, Bitmap bm, AjaxStatus status) {
							GroundOverlayData data = new GroundOverlayData();
							data.setBitmap(bm);
							try {
								// Corners come from "mapS", "mapE", "mapN" and "mapW"; a missing
								// key prints the error and leaves that corner unset.
								data.setSouthEastCoordinate(new Coordinate(centerConfigData.getDouble("mapS"), centerConfigData.getDouble("mapE")));
								data.setNorthWestCoordinate(new Coordinate(centerConfigData.getDouble("mapN"), centerConfigData.getDouble("mapW")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Log.d("MAP", "Data"+data.getNorthWestCoordinate().getGeoPoint()+" bitmap "+(bm != null ? bm.getHeight() : 0));
							groundOverlay = new GroundOverlay(data);
					    	// Under the pins, whether they came before the floor image or not.
					    	mapOverlays.add(0, groundOverlay);
					    	
						}}
					);
					
				} else {
					// Without config there is no floor plan, but the pins below still load.
					Log.d("MAP", "CONFIG: "+status.getMessage());
				}
			// 0 matches the id of the "all categories" entry.
			int category = 0;
			if (activeCategory!=null) {
				category = activeCategory.getNodeId();
			}
			
			ArrayList<Node> nodes = sync.getMapBusiness(center, activeFloor, category);
			if (nodes.size()>0) {
				for (int i = 0; i < nodes.size(); i++) {
					Node node = nodes.get(i);
					GeoPoint point = node.getGeoPoint();
					// Nodes without a position get no pin.
					if (point!=null) {
						Drawable marker = getResources().getDrawable(R.drawable.ic_map_pin_blue);
						if (showNode == node.getNodeId()) {
							marker = getResources().getDrawable(R.drawable.ic_map_pin_red);
							animateToGeopoint = node.getGeoPoint();
						}
						int w = marker.getIntrinsicWidth();
						int h = marker.getIntrinsicHeight();
						// Anchors the pin's bottom center on the point: a 32 by 48 image gets
						// bounds -16, -48, 16, 0.
						marker.setBounds( -w/2, -h, w/2, 0);
						// Each node gets its own one-item overlay; markers keeps only the last one
						// built.
						markers = new CustomItemizedOverlay<CustomOverlayItem>(marker, mapView);
						markers.setShowClose(true);
						markers.setShowDisclosure(true);
						markers.setSnapToCenter(true);
						// Lifts the balloon by the pin's height so it opens above the pin.
						markers.setBalloonBottomOffset(marker.getIntrinsicHeight());
						CustomOverlayItem overlayItem = new CustomOverlayItem(point, node);
						
						markers.addOverlay(overlayItem);
						// Added on the main thread, which draws and clears the overlays.
						final Overlay pin = markers;
						mapHandler.post(new Runnable() {
							public void run() {
								mapOverlays.add(pin);
							}
						});
					}
					
				}
			}	
			// Closes the dialog opened by reloadItems, then the message moves the map and redraws
			// it.
			progressDialog.cancel();	
			mapHandler.sendEmptyMessage(0);
	     } catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
	    	 e.printStackTrace();
	     }

		 Looper.myLooper().quit();
		 Looper.loop();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	tracker.stopSession();
    }
    
    /**
     * Blocking HTTP fetch on the calling thread with a fixed User-agent header; connection errors
     * are thrown, a failed decode returns null, and a failed close is ignored.
     */
    public static Bitmap getBitmapFromUrl(String src) throws MalformedURLException, IOException {
	    URL url = new URL(src);
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setRequestProperty("User-agent","Mozilla/4.0");
	 
	    connection.connect();
	    InputStream input = connection.getInputStream();
	 
	    Bitmap myBitmap = null;
	    try {
	        myBitmap = BitmapFactory.decodeStream(input);
	    } catch (Throwable e) {
	        // a failed decode yields null
	    }
	    try {
	        input.close();
	    } catch (Exception ex) {
	    }
	    return myBitmap;
	}
    


}
