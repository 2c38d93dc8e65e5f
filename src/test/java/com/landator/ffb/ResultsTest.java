/*
 * Checks the results screens and the match sheet they open. Each det button starts PartitaActivity
 * with the match id in "pid" and "CA" for league or "CL" for cup. The sheet then shows the teams,
 * score, players and extras for that id.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ResultsTest extends LeagueTestCase {
	@Test
	public void leagueResultsOpenTheMatchSheet() {
		RisulActivity screen = open(RisulActivity.class);
		assertEquals("Giornata 11 13/12", text(screen, R.id.tvrisgiorn));
		// Each side is goals followed by points in brackets, and the text starts with a space.
		assertEquals(" 2 (72) - 1 (66)", text(screen, R.id.ris1));
		assertEquals(R.drawable.squadra_5, drawableOf(screen, R.id.rs1));
		assertEquals(R.drawable.squadra_10, drawableOf(screen, R.id.rs8));

		screen.findViewById(R.id.det1).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The first result row opens match 101 of the league.
		assertEquals("101", detail.getStringExtra("pid"));
		assertEquals("CA", detail.getStringExtra("type"));

		PartitaActivity sheet = open(PartitaActivity.class, detail);
		assertEquals("Team Dario vs Team Franco", text(sheet, R.id.sottotitolo));
		assertEquals("2-1", text(sheet, R.id.risultato));
		assertEquals("N. Silvestri", text(sheet, R.id.s1_g1));
		assertEquals("Modificatore difesa: +1", text(sheet, R.id.s2_altro));
	}

	@Test
	public void aMatchSheetWithNothingMoreForTheSecondTeamStillShows() {
		// Built by hand to open match 103 directly, whose second team has no extra line.
		Intent detail = new Intent(context(), PartitaActivity.class).putExtra("pid", "103").putExtra("type", "CA");
		PartitaActivity sheet = open(PartitaActivity.class, detail);
		assertEquals("Team Ivo vs Team Enzo", text(sheet, R.id.sottotitolo));
		assertEquals("", text(sheet, R.id.s2_altro));
	}

	@Test
	public void cupResultsOpenTheCupMatchSheet() {
		RisulCoppaActivity screen = open(RisulCoppaActivity.class);
		assertEquals(" 1 (66) - 3 (74)", text(screen, R.id.ris2));
		screen.findViewById(R.id.det2).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("CL", detail.getStringExtra("type"));

		PartitaActivity sheet = open(PartitaActivity.class, detail);
		assertEquals("Team Dario vs Team Bruno", text(sheet, R.id.sottotitolo));
		assertEquals("1-3", text(sheet, R.id.risultato));
	}

	@Test
	public void noCupMatchdayPlayedHidesTheRowsUntilOneIsDownloaded() {
		// A cached "ris_cl" page that the screen draws as no matchday played.
		prefs("storage").edit().putString("ris_cl", "98-x").commit();
		// Only create runs, so the screen shows the cache before any download starts.
		ActivityController<RisulCoppaActivity> controller = Robolectric.buildActivity(RisulCoppaActivity.class).create();
		RisulCoppaActivity screen = controller.get();
		assertEquals("Nessuna giornata giocata!", text(screen, R.id.tvrisgiorn));
		assertFalse(shown(screen, R.id.ris1));

		// After start and resume the screen downloads the page, and matchday 1 replaces the
		// message and brings the rows back.
		controller.start().resume();
		idle();
		assertEquals("Giornata 1 Quarti", text(screen, R.id.tvrisgiorn));
		assertTrue(shown(screen, R.id.ris1));
	}
}
