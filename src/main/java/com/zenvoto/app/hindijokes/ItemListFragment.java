/*
 * Lists the items of one category, or, with a null category, the favorites gathered from saved
 * preferences, and expands a tapped row in place to show its full content. ItemListArrayAdapter
 * supplies the rows collapsed. The click handler rewrites the tapped row's views, marks it read,
 * shows its icons and animates its height, then collapses the row that was open before.
 * lastPosition and lastView hold the open row and are shared by the click handler and the share
 * and favorite listeners. Every second expansion also asks the activity to load an interstitial
 * ad.
 */
package com.zenvoto.app.hindijokes;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class ItemListFragment extends Fragment {
	private String catname = null;
	/**
	 * Position of the open row, -1 while none is open.
	 */
	private int lastPosition = -1;	
	/**
	 * View of the open row, compared by identity so a rebuilt row at the same position counts as
	 * new.
	 */
	private View lastView;
	private TextView emptyMessage;
	
	/**
	 * A null name is stored as null and selects the favorites list.
	 */
	static ItemListFragment newInstance(String catname) {
		ItemListFragment f = new ItemListFragment();
 
        Bundle args = new Bundle();
        args.putString("catname", catname);
        f.setArguments(args);
        
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the empty name only when there are no arguments; newInstance always sets
        // them.
        catname = getArguments() != null ?
        			getArguments().getString("catname") : "";
        lastPosition = -1;
        lastView = null;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// A null name means the favorites list. The activity's favorites button checks for this
		// title to avoid opening it twice.
		String title = "Favorites";
		if (catname != null)
			title = catname;
		MainActivity.actionBarTitle.setText(title);
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_list, container, false);
        
        ListView listView1 = (ListView) rootView.findViewById(R.id.listView1);
        emptyMessage = (TextView)rootView.findViewById(R.id.emptyMessage);
        listView1.setEmptyView(emptyMessage);
        
        ArrayList<Item> smslist;
		// Favorites are boolean preferences keyed category$position; e.g. "A$3" splits into A and
		// 3 and adds item 3 of category A. Keys with no '$' after the first character are skipped,
		// such as the per-category read strings. Order follows the preference map's iteration.
		if (catname == null) {
			smslist = new ArrayList<Item>();
			Map<String, ?> entries = MainActivity.getAllPref();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				String key = entry.getKey();
				if (key != null && key.indexOf('$') > 0) {
					String[] parts = key.split("\\$");
					if (parts.length >= 2)
						smslist.add(MainActivity.cats.get(parts[0]).get(Integer.parseInt(parts[1])));
				}
			}
		} else {
			smslist = MainActivity.cats.get(catname);
		}
		
		if (smslist.size() == 0) {
			emptyMessage.setVisibility(View.VISIBLE);
		} else {
			emptyMessage.setVisibility(View.GONE);
		}
		final ArrayList<Item> items = smslist;
        
        // Works on lastPosition, the open row, rather than on the clicked view's position. It
        // flips the stored flag and swaps the icon to match.
        View.OnClickListener favClickListener = new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
            	ImageView img = (ImageView)v;
            	if (MainActivity.isFavorite(catname, lastPosition)) {
            		MainActivity.setFavorite(catname, lastPosition, false);
            		img.setBackgroundResource(R.drawable.ic_action_not_important);
            	} else {
            		MainActivity.setFavorite(catname, lastPosition, true);
            		img.setBackgroundResource(R.drawable.ic_action_important);
            	}
            }
        }; 
        
        // Sends the open row's full content as plain text through the system chooser.
        View.OnClickListener shareClickListener = new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
            	Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        String message = items.get(lastPosition).getContent();
		        intent.putExtra(Intent.EXTRA_TEXT, message);
		        startActivity(Intent.createChooser(intent, "Share via"));            
            } 
        };
        
        listView1.setAdapter(new ItemListArrayAdapter(catname, getActivity(), items, shareClickListener, favClickListener));
        
		final Resources r = getResources();
        // Margins converted from dp to pixels; at density 2.0, 50dp becomes 100px.
        final int px50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        final int px4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        final int px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        listView1.setTextFilterEnabled(true);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// Tapping the expanded row again does nothing, so it stays open. A row rebuilt
            	// collapsed (after scrolling or the back stack) is a new view and opens again.
            	if (position == lastPosition && view == lastView) {
            		return;
            	}
            	
            	// Counts expansions across all lists, so the ad is requested on the 2nd, 4th, 6th
            	// and so on.
            	MainActivity.viewCount++;
            	if (MainActivity.viewCount >= 2 && (MainActivity.viewCount % 2 == 0)) {
            		MainActivity.loadAd();
            	}
            	
	            // Height of the collapsed row, where the animation starts.
	            int startHeight = view.getMeasuredHeight();    
	            
	            TextView numberView = (TextView) view.findViewById(R.id.number);
	            // Saved before the badge changes, so the adapter draws it as read when the row is
	            // rebuilt.
	            MainActivity.markRead(catname, position, true);
        		numberView.setBackgroundResource(R.drawable.read_message);
        		
        		TextView smsView = (TextView) view.findViewById(R.id.label);
	            // Expanded layout: full width with 4dp margins and 50dp on top, text wrapping over
	            // several lines.
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	            lp.setMargins(px4, px50, px4, px4);
	            smsView.setGravity(Gravity.LEFT);
	            smsView.setLayoutParams(lp);
	            smsView.setSingleLine(false);
	            String sms = items.get(position).getContent();
	            smsView.setText(sms);
	            
	            ImageView imgFavView = (ImageView) view.findViewById(R.id.fav);
	            ImageView imgShareView = (ImageView) view.findViewById(R.id.share);
	            
	            // The favorites list keeps its favorite icon hidden.
	            if (catname != null)
	            	imgFavView.setVisibility(View.VISIBLE);
	            imgShareView.setVisibility(View.VISIBLE);
	            
	            view.setBackgroundColor(0xffffffcc);
	            
	            // Remeasured after the content change to get the expanded height; the animation
	            // runs from startHeight to it.
	            view.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		        int endHeight = view.getMeasuredHeight();
	            expand(view, startHeight, endHeight);
	            
	            
	            // Undoes the previous row's expansion: title back on one line, icons hidden,
	            // collapsed margins and the adapter's stripe colour. The row is then animated to
	            // its new height.
	            if (lastPosition >= 0 && lastView != null) {
		            startHeight = lastView.getMeasuredHeight();
		            
		            smsView = (TextView) lastView.findViewById(R.id.label);
		            smsView.setText(items.get(lastPosition).getTitle().replace('\n', ' '));
		            if (catname != null) {
		            	imgFavView = (ImageView) lastView.findViewById(R.id.fav);
		        		imgFavView.setVisibility(View.GONE);
		            }
		            imgShareView = (ImageView) lastView.findViewById(R.id.share);
		        	imgShareView.setVisibility(View.GONE);
		        	smsView.setSingleLine(true);
		        	smsView.setGravity(Gravity.LEFT);
		            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		            lp.setMargins(px50, 0, px10, 0);
		            if ((lastPosition % 2) == 1) {
		            	lastView.setBackgroundColor(0xfff3f6fb);
					} else {
						lastView.setBackgroundColor(0xffffffff);
					}
		            smsView.setLayoutParams(lp);
		            
		            lastView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			        endHeight = lastView.getMeasuredHeight();
		            expand(lastView, startHeight, endHeight);
	            }
	            
	            // Recorded last so the checks above still see the previous row.
	            lastPosition = position;
	            lastView = view;
            }
        });
        
        return rootView;
    }
    
    /**
     * Animates a view's height over 300 ms by rewriting its layout height each frame. E.g. from
     * 100 to 300 the height is 200 halfway. The last frame sets WRAP_CONTENT so the row can size
     * itself freely afterwards.
     */
    public static void expand(final View v, int startHeight, int endHeight) {
        v.getLayoutParams().height = startHeight;
        final int diff = endHeight - startHeight;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : startHeight + (int)(diff * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }
}
