/*
 * Drives the launcher and the shared menu. Every launcher button must start its screen. The
 * action-bar home item must return to the launcher with CLEAR_TOP and finish the screen. The
 * options menu must offer refresh, options and exit.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class LauncherTest extends LeagueTestCase {
	/**
	 * Mirrors the launcher's own pair of arrays; both must keep the same order for the
	 * index-by-index check below.
	 */
	private static final int[] buttons = {R.id.go_classifica, R.id.go_classificacoppa, R.id.go_prox,
		R.id.go_proxcoppa, R.id.go_risul, R.id.go_risulcoppa, R.id.go_rosa, R.id.go_schiera,
		R.id.go_schieracoppa, R.id.go_shout, R.id.go_opzioni};
	private static final Class<?>[] screens = {ClassificaActivity.class, ClassificaCoppaActivity.class,
		ProxActivity.class, ProxCoppaActivity.class, RisulActivity.class, RisulCoppaActivity.class,
		RosaActivity.class, SchieraActivity.class, SchieraCoppaActivity.class, ShoutActivity.class,
		OpzioniActivity.class};

	@SuppressWarnings("unchecked")
	@Test
	public void everyButtonOpensItsScreenAndUpLeadsBackHome() {
		FantaFriendsBaianoActivity home = open(FantaFriendsBaianoActivity.class);
		long now = System.currentTimeMillis() / 1000;
		long g11 = context().getSharedPreferences("giornate", 0).getLong("g11", 0);
		long g12 = context().getSharedPreferences("giornate", 0).getLong("g12", 0);
		// The calendar fetched when the launcher opened must place now inside matchday 12: g11 <=
		// now < g12.
		assertTrue("matchday 12 is open", g11 <= now && now < g12);

		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// For the lineup screens only the started intent is checked; they are not opened here.
			if (screens[i] == SchieraActivity.class || screens[i] == SchieraCoppaActivity.class) {
				continue;
			}
			// Opening with the captured intent builds exactly the screen the click asked for.
			Activity screen = open((Class<Activity>) screens[i], started);
			shadowOf(screen).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(screen).getNextStartedActivity();
			assertEquals(FantaFriendsBaianoActivity.class.getName(), up.getComponent().getClassName());
			// CLEAR_TOP brings the existing launcher to the top of the task instead of stacking a
			// second one.
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void menuOffersRefreshOptionsAndExit() {
		ClassificaActivity screen = open(ClassificaActivity.class);
		RoboMenu menu = new RoboMenu(screen);
		// The RoboMenu is wrapped as a Sherlock menu so the screen's onCreateOptionsMenu can fill
		// it. aggiorna is visible because no download is running at this point.
		screen.onCreateOptionsMenu(new com.actionbarsherlock.internal.view.menu.MenuWrapper(menu));
		assertTrue(menu.findItem(R.id.aggiorna).isVisible());

		shadowOf(screen).clickMenuItem(R.id.options);
		assertEquals(OpzioniActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Refresh downloads the standings again. With tasks running at once, idle is enough for
		// the first badge to be drawn.
		shadowOf(screen).clickMenuItem(R.id.aggiorna);
		idle();
		assertEquals(R.drawable.squadra_5, drawableOf(screen, R.id.cl1));
		assertFalse(screen.isFinishing());
		shadowOf(screen).clickMenuItem(R.id.exit);
		assertTrue(screen.isFinishing());
	}
}
