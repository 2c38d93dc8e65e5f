/*
 * Checks that the league and cup standings screens put each team's badge and points in rank order.
 * It also checks that they cache the standings in the "storage" preferences as team-points pairs
 * joined by '#', and that offline the cached league string is shown along with a toast.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TablesTest extends LeagueTestCase {
	@Test
	public void leagueTableShowsBadgesAndPointsByRankAndCachesThem() {
		ClassificaActivity screen = open(ClassificaActivity.class);
		assertEquals(R.drawable.squadra_5, drawableOf(screen, R.id.cl1));
		assertEquals("40", text(screen, R.id.pnt1));
		assertEquals(R.drawable.squadra_10, drawableOf(screen, R.id.cl8));
		assertEquals("15", text(screen, R.id.pnt8));
		// The cached string keeps rank order: the first pair, 5-40, fills cl1 and pnt1, and the
		// eighth, 10-15, fills cl8 and pnt8.
		assertEquals("5-40#3-38#2-35#7-30#4-28#9-25#6-20#10-15", prefs("storage").getString("cla", ""));
	}

	@Test
	public void cupTableShowsBadgesAndPointsByRank() {
		ClassificaCoppaActivity screen = open(ClassificaCoppaActivity.class);
		assertEquals(R.drawable.squadra_2, drawableOf(screen, R.id.cl1));
		assertEquals("15", text(screen, R.id.pnt1));
		assertEquals(R.drawable.squadra_6, drawableOf(screen, R.id.cl8));
		assertEquals("cla_cl", "2-15#9-12#5-10#3-9#4-7#10-6#7-4#6-2", prefs("storage").getString("cla_cl", ""));
	}

	@Test
	public void offlineTheCachedTableIsShownAndTheScreenSaysSo() {
		// The cache is written before going offline and opening the screen. Team 9 at 50 leads
		// only in this string, so a badge of squadra_9 in cl1 proves the cache was used.
		prefs("storage").edit().putString("cla", "9-50#5-40#3-38#2-35#7-30#4-28#6-20#10-15").commit();
		offline();
		ClassificaActivity screen = open(ClassificaActivity.class);
		assertEquals(R.drawable.squadra_9, drawableOf(screen, R.id.cl1));
		assertEquals("50", text(screen, R.id.pnt1));
		assertEquals("Impossibile aggiornare!", toast());
	}
}
