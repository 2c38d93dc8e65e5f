/*
 * Checks the league and cup fixture screens against the server's data: stepping to earlier and
 * later matchdays, keeping the shown matchday when the server has none, and hiding the rows of cup
 * matches that don't exist.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixturesTest extends LeagueTestCase {
	@Test
	public void prevShowsThePreviousMatchday() {
		ProxActivity screen = open(ProxActivity.class);
		assertEquals("Giornata 12 20/12", text(screen, R.id.tvproxgiorn));
		assertEquals(R.drawable.squadra_5, drawableOf(screen, R.id.pr1));
		assertEquals(R.drawable.squadra_3, drawableOf(screen, R.id.pr5));

		// button_prev steps back one matchday and downloads it. idle lets the posted result reach
		// the screen before the asserts.
		screen.findViewById(R.id.button_prev).performClick();
		idle();
		assertEquals("Giornata 11 13/12", text(screen, R.id.tvproxgiorn));
		assertEquals(R.drawable.squadra_7, drawableOf(screen, R.id.pr5));
		assertEquals(R.drawable.squadra_10, drawableOf(screen, R.id.pr8));
	}

	@Test
	public void aMatchdayTheServerLacksLeavesTheShownOneAndSaysSo() {
		ProxActivity screen = open(ProxActivity.class);
		screen.findViewById(R.id.button_succ).performClick();
		idle();
		assertEquals("Giornata 13 03/01", text(screen, R.id.tvproxgiorn));

		// A second step forward asks for a matchday the server lacks. The empty page makes
		// GetPageTask toast instead of drawing, so matchday 13 stays on screen.
		screen.findViewById(R.id.button_succ).performClick();
		idle();
		assertEquals("Giornata 13 03/01", text(screen, R.id.tvproxgiorn));
		assertEquals("Dati NON aggiornati!", toast());
	}

	@Test
	public void cupRoundHidesTheRowsOfAbsentMatches() {
		ProxCoppaActivity screen = open(ProxCoppaActivity.class);
		assertEquals("Giornata 2 Semifinali", text(screen, R.id.tvproxgiorn));
		assertEquals(R.drawable.squadra_2, drawableOf(screen, R.id.pr1));
		assertEquals(R.drawable.squadra_3, drawableOf(screen, R.id.pr6));
		assertTrue(shown(screen, R.id.pr2) && shown(screen, R.id.textvs2));
		// Only two semifinal matches exist, so the third and fourth rows are hidden: both badges
		// and the versus text.
		for (int hidden : new int[] {R.id.pr3, R.id.pr7, R.id.textvs3, R.id.pr4, R.id.pr8, R.id.textvs4}) {
			assertFalse(shown(screen, hidden));
		}
	}
}
