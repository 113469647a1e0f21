/*
 * Hosts the lists. A background thread parses the bundled data.json into a static map from
 * category name to items, and the category list is added once the data is ready and the activity
 * is in the foreground. It also sets up a custom action-bar title that the fragments rewrite, a
 * favorites button, a banner ad and an interstitial shown as soon as one loads. Static helpers
 * over the default shared preferences store per-category read positions and per-item favorite
 * flags for the fragments. These statics are set in onCreate, so the helpers and lists rely on it
 * having run.
 */
package com.zenvoto.app.hindijokes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ActionBarActivity {
	/**
	 * Category name to its items in file order, filled by the loader thread and read by the
	 * fragments.
	 */
	static HashMap<String, ArrayList<Item>> cats;
	private ProgressBar pgbar;  
	/**
	 * Set on the UI thread once parsing ends, even if parsing stopped on a read error.
	 */
	private boolean contentLoaded = false;
	/**
	 * True from onPause or onStop until onResume; while it is set, the loader does not add the
	 * list.
	 */
	private boolean paused = false;
	/**
	 * Makes sure the category list is added once, either by the loader or by onResume.
	 */
	private boolean fragLoaded = false;
	
	static TextView actionBarTitle;
	
	static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static InterstitialAd interstitial; 
    
	private static SharedPreferences settings = null;
	private static SharedPreferences.Editor editor = null;
	
	/**
	 * Expansions counted by ItemListFragment to pace interstitial requests.
	 */
	static int viewCount = 0;
	
	static void loadAd() {
		interstitial.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
    protected void onPause() {
		paused = true;
		super.onPause();
	}
	
	@Override
    protected void onStop() {
		paused = true;
		super.onStop();
	}
	
	@Override
    protected void onResume() {
		paused = false;
		// If loading finished while paused, the list is added here instead.
		// commitAllowingStateLoss lets the commit go through even after state has been saved.
		if (contentLoaded && !fragLoaded) {
			fragLoaded = true;
			RelativeLayout rl = (RelativeLayout) pgbar.getParent();
			rl.removeView(pgbar);
			rl.setBackgroundColor(0xfff3f6fb);
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, CatListFragment.newInstance())
			.commitAllowingStateLoss();
		}
		super.onResume();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        paused = false;
        // After the process died the statics are gone, so the saved lists can't be shown: the
        // activity starts afresh.
        super.onCreate(cats == null ? null : savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitId);
        
        // Add the AdListener.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	Log.d("XXX", "AdLoaded");
            	if (interstitial.isLoaded()) {
            		// Shown as soon as it loads; each load is requested from the item list.
            		interstitial.show();
            	}
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
				String message = String.format("onAdFailedToLoad (%d)", errorCode);
				Log.d("XXX", message);
            }
        });
        
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .build();
        adView.loadAd(adRequest);
        
    	ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(R.layout.custome_action_bar, null);
		TextView title = (TextView) actionBarView.findViewById(R.id.appTitle);
		actionBarTitle = title;
		title.setText(this.getResources().getString(R.string.app_name));
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT,
			ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setIcon(android.R.color.transparent);
        
		ImageView imgFav = (ImageView) actionBarView.findViewById(R.id.fav);
		imgFav.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs the data loaded, and does nothing while the favorites list is already
				// shown, as judged by the title it sets.
				if (contentLoaded && !"Favorites".equals(actionBarTitle.getText())) {
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, ItemListFragment.newInstance(null))
					.addToBackStack("favs")
					.commitAllowingStateLoss();
				}
			}
		});
		
        pgbar = (ProgressBar)findViewById(R.id.progressBar1);
        // The preferences, the editor and cats are statics set on a fresh start, or when the
        // activity is recreated before its list was added (e.g. rotated while loading).
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.container) == null) {
        	settings = PreferenceManager.getDefaultSharedPreferences(this);
        	editor = settings.edit();
            final HashMap<String, ArrayList<Item>> map = cats = new HashMap<String, ArrayList<Item>>();
            
            Thread thread=  new Thread(){
                @Override
                public void run(){
                	InputStreamReader in = null;
                	JsonReader reader = null;
                	try {
                		in = new InputStreamReader(getAssets().open("data.json"));
                		reader = new JsonReader(in);
                		reader.beginObject();
                		while (reader.hasNext()) {
                			String catname = reader.nextName();
                			ArrayList<Item> values = new ArrayList<Item>();
							// The list goes into the map before it is filled. A loader left running by an
							// earlier activity keeps to its own map.
							map.put(catname, values);

                			reader.beginArray();
                			while (reader.hasNext()) {
                				String title, content;
                				reader.beginObject();
                				reader.nextName();
                				title = reader.nextString();
                				reader.nextName();
                				content = reader.nextString();
            					values.add(new Item(title, content));
                				reader.endObject();
                			}
                			reader.endArray();
                		}
                	} catch (IOException e) {
                	} finally {
                		try {
                			if (in != null)
                				in.close();
							if (reader != null)
								reader.close();
						} catch (Exception e1) {
                		}
                	}

                    // UI changes must run on the main thread. If the activity is paused at this
                    // point, onResume adds the list later.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLoaded = true;
                            if (!paused) {
                            	fragLoaded = true;
                            	RelativeLayout rl = (RelativeLayout) pgbar.getParent();
                    			rl.removeView(pgbar);
                    			rl.setBackgroundColor(0xfff3f6fb);
                				getSupportFragmentManager().beginTransaction()
		        					.add(R.id.container, CatListFragment.newInstance())
		        					.commitAllowingStateLoss();
                            }
                        }
                    });
                }
            };
            thread.start();
        } else {
        	// Recreated after loading: the fragment manager has brought the lists back.
        	contentLoaded = fragLoaded = true;
        	RelativeLayout rl = (RelativeLayout) pgbar.getParent();
        	rl.removeView(pgbar);
        	rl.setBackgroundColor(0xfff3f6fb);
        }
    }
    
    /**
     * Every stored preference; the favorites list scans these for '$' keys.
     */
    static Map<String, ?> getAllPref() {
    	return  settings.getAll();
    }
    
    static String getPrefValue(String key) {
    	// Empty string when the key is absent.
    	return settings.getString(key, "");
    }
    
    static void setPrefValue(String key, String value) {
    	editor.putString(key, value);
        // commit writes synchronously; each helper below commits after one change.
        editor.commit();
    }

    static boolean isRead(String cat, int position) {
    	String value = settings.getString(cat, "");
		// Read positions are kept per category as one string of "|n" tokens, e.g. "|0|5" after
		// reading rows 0 and 5. Tokens match whole, so "|10" does not hold row 1.
		return (value + "|").contains("|" + position + "|");
    }
    
    /**
     * Appends "|n" when marking and removes that token when unmarking. E.g. removing 5 from
     * "|0|5|10" pads it to "|0|5|10|", replaces "|5|" with "|" to get "|0|10|", then drops the
     * trailing bar, leaving "|0|10". Nothing is written when the state already matches.
     */
    static void markRead(String cat, int position, boolean value) {
    	String svalue = settings.getString(cat, "");
    	boolean isRead = isRead(cat, position);
    	if (value) {
    		if (!isRead) {
    			editor.putString(cat, svalue+ "|" + position);
    			editor.commit();
    		}
    	} else {
    		if (isRead) {
    			svalue = (svalue + "|").replace("|" + position + "|", "|");
    			editor.putString(cat, svalue.substring(0, svalue.length() - 1));
    			editor.commit();
    		}
    	}
	}
    
    static boolean isFavorite(String cat, int position) {
		// Key is category, then '$', then position; e.g. category A, position 3 gives "A$3".
		String key = cat + '$' + position;
		return settings.getBoolean(key,  false);
	}
    
    static void setFavorite(String cat, int position, boolean value) {
		String key = cat + '$' + position;
		if (value) {
			editor.putBoolean(key, value);
		} else {
			// Cleared favorites are removed rather than stored as false, so the favorites list
			// finds only set ones.
			editor.remove(key);
			
		}
		editor.commit();
	}
}
