/*
 * Drives MainActivity through its lifecycle and through taps, the action-bar star and back, then
 * checks views, shared preferences and the activity's static fields. Each helper that acts on the
 * UI idles the main looper afterwards, so work the activity posts is done before an assert runs.
 * row(position) uses getChildAt, which counts only child views on screen, so it matches a list
 * position only while the list is shown from the top, as it is with these short lists. Categories,
 * read rows and favorites are read from the statics cats, actionBarTitle and viewCount, and from
 * getPrefValue, getAllPref and isFavorite.
 */
package com.zenvoto.app.hindijokes;

import static com.zenvoto.app.hindijokes.Launcher.idle;
import static com.zenvoto.app.hindijokes.Launcher.launch;
import static com.zenvoto.app.hindijokes.Launcher.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Assigned afresh by each test; the tests that recreate the activity reassign it to the new
	 * instance.
	 */
	private MainActivity activity;
	
	@Before
	public void setUp() {
		// viewCount is static, so it is reset before each test to keep the exact count asserted in
		// the reading test independent of earlier tests.
		MainActivity.viewCount = 0;
	}
	
	private void start() throws InterruptedException {
		activity = launch().get();
	}
	
	private ListView list() {
		return (ListView) activity.findViewById(R.id.listView1);
	}
	
	private View row(int position) {
		return list().getChildAt(position);
	}
	
	private String label(int position) {
		return ((TextView) row(position).findViewById(R.id.label)).getText().toString();
	}
	
	private String title() {
		return MainActivity.actionBarTitle.getText().toString();
	}
	
	private void openCategory(String name) {
		// The position comes from the key order of cats, and the assert checks that the list shows
		// categories in that same order before the tap.
		int position = Arrays.asList(MainActivity.cats.keySet().toArray()).indexOf(name);
		assertEquals(name, list().getItemAtPosition(position));
		tap(position);
	}
	
	private void tap(int position) {
		// The position is passed as the row id as well.
		list().performItemClick(row(position), position, position);
		idle();
	}
	
	private void clickStar() {
		((View) MainActivity.actionBarTitle.getParent()).findViewById(R.id.fav).performClick();
		idle();
	}
	
	private void back() {
		activity.onBackPressed();
		idle();
	}
	
	private static int drawable(View v) {
		// Returns 0 for a view with no background, else the drawable resource the background was
		// made from; the unread number badge has no background.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}
	
	private int containerChildren() {
		return ((ViewGroup) activity.findViewById(R.id.container)).getChildCount();
	}
	
	@Test
	public void startShowsCategoriesAfterLoading() throws Exception {
		start();
		assertNull(activity.findViewById(R.id.progressBar1));
		ListView list = list();
		assertTrue(list.getAdapter() instanceof CatListArrayAdapter);
		HashSet<Object> names = new HashSet<Object>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(list.getItemAtPosition(i));
		// Compared as sets, so the order of the categories is not checked.
		assertEquals(new HashSet<Object>(Arrays.asList("Pati Patni", "School", "Doctor")), names);
		assertEquals("Jokes", title());
		assertEquals(3, MainActivity.cats.get("Doctor").size());
	}
	
	@Test
	public void loadingEndedWhilePausedAddsTheListOnResumeOnce() throws Exception {
		// Paused before loading can end, so the result arrives while the activity is not resumed:
		// the list must wait for the next resume, and a later stop and resume must not add it a
		// second time.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause();
		activity = controller.get();
		loaded();
		assertNotNull(activity.findViewById(R.id.progressBar1));
		assertEquals(0, containerChildren());
		controller.resume();
		idle();
		assertNull(activity.findViewById(R.id.progressBar1));
		assertEquals(1, containerChildren());
		controller.pause().stop().start().resume();
		idle();
		assertEquals(1, containerChildren());
	}
	
	@Test
	public void openingACategoryListsItsJokesAndBackReturns() throws Exception {
		start();
		openCategory("Pati Patni");
		assertEquals("Pati Patni", title());
		assertEquals(3, list().getCount());
		assertEquals("1", ((TextView) row(0).findViewById(R.id.number)).getText().toString());
		assertEquals("3", ((TextView) row(2).findViewById(R.id.number)).getText().toString());
		assertEquals("Janamdin ka tohfa", label(2));
		back();
		assertEquals("Jokes", title());
		assertTrue(list().getAdapter() instanceof CatListArrayAdapter);
	}
	
	@Test
	public void readingAJokeExpandsItMarksItReadAndCollapsesThePrevious() throws Exception {
		start();
		openCategory("Doctor");
		tap(0);
		assertEquals(MainActivity.cats.get("Doctor").get(0).getContent(), label(0));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.share).getVisibility());
		assertEquals(R.drawable.read_message, drawable(row(0).findViewById(R.id.number)));
		// Read rows are stored under the category name as a string with "|" before each row index.
		assertEquals("|0", PreferenceManager.getDefaultSharedPreferences(activity).getString("Doctor", ""));
		
		// Opening another row collapses the one open before to its title and hides its star and
		// share.
		tap(2);
		assertEquals("Neend", label(0));
		assertEquals(View.GONE, row(0).findViewById(R.id.fav).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.share).getVisibility());
		assertEquals(MainActivity.cats.get("Doctor").get(2).getContent(), label(2));
		
		// Tapping the open row again keeps it expanded, and viewCount stays at two.
		tap(2);
		assertEquals(2, MainActivity.viewCount);
		assertEquals(MainActivity.cats.get("Doctor").get(2).getContent(), label(2));
		assertEquals("|0|2", MainActivity.getPrefValue("Doctor"));
		
		// Reopened, the list draws the read rows from the preferences. Tokens match whole: row 10
		// read leaves row 1 unread, and row 1 marked then unmarked keeps row 10.
		MainActivity.markRead("Doctor", 10, true);
		back();
		openCategory("Doctor");
		assertEquals(R.drawable.read_message, drawable(row(2).findViewById(R.id.number)));
		assertEquals(0, drawable(row(1).findViewById(R.id.number)));
		tap(1);
		// Indexes are kept in the order rows were read, so "|1" comes after "|10" rather than
		// being sorted.
		assertEquals("|0|2|10|1", MainActivity.getPrefValue("Doctor"));
		MainActivity.markRead("Doctor", 1, false);
		assertEquals("|0|2|10", MainActivity.getPrefValue("Doctor"));
	}
	
	@Test
	public void starOfTheOpenRowTogglesTheFavorite() throws Exception {
		start();
		openCategory("School");
		tap(1);
		View star = row(1).findViewById(R.id.fav);
		assertEquals(View.VISIBLE, star.getVisibility());
		star.performClick();
		assertTrue(MainActivity.isFavorite("School", 1));
		// A favorite is the key category$index set to true; unstarring removes the key instead of
		// storing false.
		assertEquals(Boolean.TRUE, MainActivity.getAllPref().get("School$1"));
		assertEquals(R.drawable.ic_action_important, drawable(star));
		star.performClick();
		assertFalse(MainActivity.isFavorite("School", 1));
		assertFalse(MainActivity.getAllPref().containsKey("School$1"));
		assertEquals(R.drawable.ic_action_not_important, drawable(star));
	}
	
	@Test
	public void actionBarStarShowsTheFavorites() throws Exception {
		start();
		clickStar();
		assertEquals("Favorites", title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyMessage).getVisibility());
		clickStar();
		// A second star tap while the favorites are shown adds no back-stack entry.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		back();
		
		openCategory("School");
		tap(2);
		row(2).findViewById(R.id.fav).performClick();
		clickStar();
		assertEquals("Favorites", title());
		assertEquals(View.GONE, activity.findViewById(R.id.emptyMessage).getVisibility());
		assertEquals(1, list().getCount());
		assertEquals("Itihaas", label(0));
		// The favorite row keeps its read badge because the same row was read in its category.
		assertEquals(R.drawable.read_message, drawable(row(0).findViewById(R.id.number)));
		tap(0);
		// In the favorites list the open row has no star.
		assertEquals(View.GONE, row(0).findViewById(R.id.fav).getVisibility());
		// Back in the category its rows are rebuilt collapsed, and the row open before opens again.
		back();
		tap(2);
		assertEquals(MainActivity.cats.get("School").get(2).getContent(), label(2));
	}
	
	@Test
	public void starDoesNothingBeforeLoadingEnds() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		clickStar();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// Waits for the loader thread so that it ends within this test.
		loaded();
	}
	
	@Test
	public void recreatedActivityShowsTheListAndTheStarWorks() throws Exception {
		// Rotated after loading: the open category comes back, without the progress bar.
		ActivityController<MainActivity> controller = launch();
		activity = controller.get();
		openCategory("Doctor");
		// Recreated after the category was opened: the title must still be the category name.
		activity = controller.recreate().get();
		idle();
		assertNull(activity.findViewById(R.id.progressBar1));
		assertEquals("Doctor", title());
		clickStar();
		assertEquals("Favorites", title());
		// Rotated while loading: the list shows once loading ends.
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		activity = controller.recreate().get();
		loaded();
		// Rotated while loading, the container still ends with a single child once loading ends.
		assertEquals(1, containerChildren());
		// Restored after the process died, with the statics gone: it starts afresh.
		MainActivity.cats = null;
		activity = controller.recreate().get();
		loaded();
		assertEquals(1, containerChildren());
	}
	
	@Test
	public void shareSendsTheOpenJokeThroughAChooser() throws Exception {
		start();
		openCategory("Pati Patni");
		tap(1);
		row(1).findViewById(R.id.share).performClick();
		// The share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the joke
		// text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(MainActivity.cats.get("Pati Patni").get(1).getContent(), send.getStringExtra(Intent.EXTRA_TEXT));
	}
	
	@Test
	public void everySecondRowOpenedLoadsAndShowsTheInterstitial() throws Exception {
		start();
		openCategory("School");
		// Clears earlier log lines so that only the logs from these taps are counted.
		ShadowLog.clear();
		tap(0);
		tap(0);
		// Opening row 0 and tapping it again logs nothing under the tag XXX.
		assertTrue(ShadowLog.getLogsForTag("XXX").isEmpty());
		tap(1);
		// Opening a second row logs AdLoaded exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("XXX").size());
		assertEquals("AdLoaded", ShadowLog.getLogsForTag("XXX").get(0).msg);
	}
}
