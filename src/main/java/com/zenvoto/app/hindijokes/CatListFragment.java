/*
 * Shows the category names as a list and, when one is tapped, puts an ItemListFragment for that
 * category into the activity's container. The category list is kept on the back stack, so back
 * returns to it. Names come from the static map MainActivity.cats, so the map must be filled
 * before this fragment builds its view.
 */
package com.zenvoto.app.hindijokes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Set;

public class CatListFragment extends Fragment {
	
	static CatListFragment newInstance() {
		CatListFragment f = new CatListFragment();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		return f;
    }
	
	/**
	 * Copies the set into a right-sized array, in whatever order the set's iterator gives.
	 */
	private static String[] setToArray(Set<String> s) {
		String a[] = new String[s.size()];
		return s.toArray(a);
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Resets the shared action-bar title, which an item list changes to its category name or
		// to Favorites.
		MainActivity.actionBarTitle.setText(this.getResources().getString(R.string.app_name));
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.category_list, container, false);
        
        ListView listView1 = (ListView) rootView.findViewById(R.id.listView1);
        // Kept final so the click handler indexes the same array the adapter shows: row n is
        // values[n].
        final String[] values = setToArray(MainActivity.cats.keySet());
        
		listView1.setAdapter(new CatListArrayAdapter(getActivity(), values));
        
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
        		
        		FragmentManager fragmentManager = getFragmentManager();
        		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        		fragmentTransaction.replace(R.id.container, ItemListFragment.newInstance(values[position]));
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Named back-stack entry, so back pops this item list and shows the categories
                // again.
                fragmentTransaction.addToBackStack("CatBack");
        		fragmentTransaction.commit();
        	}
        });
        
        return rootView;
    }
}
