/*
 * Checks the own-roster screen, which downloads into prefs "rosa" or shows what is already cached
 * there. Also checks the other-rosters screen, which caches each team in "rosa" followed by the
 * team's id and refreshes on button1. For example, rsq1 shows team 5 and uses "rosa5".
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RostersTest extends LeagueTestCase {
	@Test
	public void ownRosterIsDownloadedAndCached() {
		login("5");
		RosaActivity screen = open(RosaActivity.class);
		assertEquals(R.drawable.rosa_5, drawableOf(screen, R.id.rosa));
		assertTrue(text(screen, R.id.por).startsWith("N. Silvestri\n"));
		// The cache keeps the lines joined by <br>, while the view shows them on separate lines.
		assertEquals("N. Silvestri<br>R. Benedetti<br>T. Coppola", prefs("rosa").getString("port", ""));
	}

	@Test
	public void aCachedRosterIsShownWithoutDownloading() {
		login("5");
		// With the roster already in prefs, opening shows it as stored; no download replaces it.
		prefs("rosa").edit().putString("port", "Portiere").putString("atta", "Punta").commit();
		RosaActivity screen = open(RosaActivity.class);
		assertEquals("Portiere", text(screen, R.id.por));
		assertEquals("Punta", text(screen, R.id.att));
	}

	@Test
	public void otherRostersByTeamButtonAreCachedPerTeamAndRefreshed() {
		AltreRoseActivity screen = open(AltreRoseActivity.class);
		assertFalse(shown(screen, R.id.rosasquadra));

		screen.findViewById(R.id.rsq1).performClick();
		idle();
		assertTrue(shown(screen, R.id.rosasquadra));
		assertEquals(R.drawable.rosa_5, drawableOf(screen, R.id.rosa));
		assertTrue(text(screen, R.id.rpor).startsWith("N. Silvestri\n"));
		assertEquals("Dati scaricati!", toast());

		screen.findViewById(R.id.rsq3).performClick();
		idle();
		assertEquals(R.drawable.rosa_3, drawableOf(screen, R.id.rosa));
		assertTrue(prefs("rosa3").getString("port", "").length() > 0);

		// Pre-seeding rosa5 proves a team button reads the cache rather than downloading. button1
		// then forces a fresh download that overwrites it.
		prefs("rosa5").edit().putString("port", "Vecchio").commit();
		screen.findViewById(R.id.rsq1).performClick();
		idle();
		assertEquals("Vecchio", text(screen, R.id.rpor));
		screen.findViewById(R.id.button1).performClick();
		idle();
		assertTrue(text(screen, R.id.rpor).startsWith("N. Silvestri\n"));
	}
}
