/*
 * Base of the Robolectric tests. The league server starts once per class from the data named by
 * the league.data system property. Before each test, AsyncTasks are made to run inline, so open
 * followed by idle brings a screen through its downloads to the drawn state. The helpers read
 * views, preferences and the latest toast, and can simulate being offline or logged in.
 */
package com.landator.ffb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.LeagueServer;

/** Screens under Robolectric against the league server's stand-in; downloads run at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class LeagueTestCase {
	protected static LeagueServer league;

	@BeforeClass
	public static void startLeague() throws Exception {
		league = LeagueServer.start(System.getProperty("league.data"));
	}

	@Before
	public void runTasksAtOnce() {
		// The executor runs each task immediately on the calling thread; its result still reaches
		// the screen through the main looper, which idle drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(context(), screen));
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume to visible. idle then delivers
		// any download it began.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void offline() {
		// With no active network, MyVar.isConnected returns false for the rest of the test.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static void login(String id) {
		// Only the "id" key of prefs "usern" is set, not the name or password.
		prefs("usern").edit().putString("id", id).commit();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
	}

	protected static android.content.SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, 0);
	}

	protected static int drawableOf(Activity activity, int id) {
		// Returns the resource id the ImageView's drawable was created from, so a badge can be
		// compared with R.drawable constants.
		return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
