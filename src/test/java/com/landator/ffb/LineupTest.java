/*
 * Exercises the league and cup lineup screens end to end: downloading the saved lineup, choosing a
 * scheme, sending it, and checking what the server recorded. It also covers the cup's captain and
 * coach spinners and the cases that close a screen with an alert: not logged in, offline, or past
 * the deadline. Tests that need a normal start call ready, so roster and calendar preferences are
 * filled before a lineup screen opens.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LineupTest extends LeagueTestCase {
	// Logged in as Dario (5), his roster cached by the Rosa screen and the calendar by the launcher.
	private static void ready() {
		// Order matters: login comes first so the roster screen downloads user 5's roster, then
		// the launcher stores the calendar.
		login("5");
		open(RosaActivity.class);
		open(FantaFriendsBaianoActivity.class);
	}

	private static Spinner spinner(Activity screen, int id) {
		return (Spinner) screen.findViewById(id);
	}

	private static void assertClosedSaying(Activity screen, String message) {
		// The message must be on the latest alert, and the screen must also be finishing, meaning
		// it closed itself after showing it.
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leagueLineupIsDownloadedSchemedAndSentBack() {
		ready();
		SchieraActivity screen = open(SchieraActivity.class);
		assertEquals("Giornata 12", text(screen, R.id.tvschieragiorn));
		assertEquals(R.drawable.rosa_5, drawableOf(screen, R.id.sch1));

		// scaricaform fetches the last sent lineup; the asserted values are spinner positions
		// taken from that page.
		screen.findViewById(R.id.scaricaform).performClick();
		idle();
		assertEquals(1, spinner(screen, R.id.gioc1).getSelectedItemPosition());
		assertEquals(3, spinner(screen, R.id.dif4).getSelectedItemPosition());
		assertEquals(1, spinner(screen, R.id.att2).getSelectedItemPosition());
		assertEquals(2, spinner(screen, R.id.gioc18).getSelectedItemPosition());

		screen.findViewById(R.id.sch442).performClick();
		assertEquals("Schema scelto: 4-4-2", text(screen, R.id.schemascelto));
		assertTrue(shown(screen, R.id.formazione));
		spinner(screen, R.id.gioc1).setSelection(2);
		screen.findViewById(R.id.inviaform).performClick();
		idle();
		assertEquals("Formazione schierata!!", toast());
		// The posted string is user id, scheme, then 18 spinner positions, each followed by '-'.
		// The first is 2 because gioc1 was just set to 2.
		assertEquals("5@4-4-2@2-0-1-2-3-0-1-2-3-0-1-4-6-12-13-20-21-2-", league.posted("schie", 5));

		SchieraActivity again = open(SchieraActivity.class);
		again.findViewById(R.id.scaricaform).performClick();
		idle();
		// A fresh screen downloading again sees the sent value, showing the server stored it.
		assertEquals(2, spinner(again, R.id.gioc1).getSelectedItemPosition());
	}

	@Test
	public void eachSchemeShowsJustItsSpinners() {
		ready();
		int[][] schemes = {{R.id.sch343, 3, 4}, {R.id.sch352, 3, 5}, {R.id.sch433, 4, 3}, {R.id.sch442, 4, 4},
			{R.id.sch451, 4, 5}, {R.id.sch532, 5, 3}, {R.id.sch541, 5, 4}};
		int[][] lines = {{R.id.dif4, R.id.dif5}, {R.id.cen4, R.id.cen5}, {R.id.att2, R.id.att3}};
		for (int[] scheme : schemes) {
			SchieraActivity screen = open(SchieraActivity.class);
			screen.findViewById(scheme[0]).performClick();
			// Defenders and midfielders come from the table, and forwards are what remains of 10.
			// For example, 4-4-2 gives 10 - 4 - 4 = 2.
			int[] count = {scheme[1], scheme[2], 10 - scheme[1] - scheme[2]};
			assertEquals("Schema scelto: " + count[0] + "-" + count[1] + "-" + count[2], text(screen, R.id.schemascelto));
			// After a choice, all three rows of scheme buttons are hidden.
			assertFalse(shown(screen, R.id.schemi3) || shown(screen, R.id.schemi4) || shown(screen, R.id.schemi5));
			int base = 3;
			for (int line = 0; line < 3; line++) {
				if (line == 2) base = 1;
				// Defence and midfield always show three spinners and attack one, so the next two
				// in a line show only when the count exceeds them. With 4-4-2: dif4 shows and dif5
				// doesn't, and att2 shows and att3 doesn't.
				assertEquals(count[line] > base, shown(screen, lines[line][0]));
				assertEquals(count[line] > base + 1, shown(screen, lines[line][1]));
			}
		}
	}

	@Test
	public void cupLineupSendsCaptainAndCoachesToo() {
		ready();
		SchieraCoppaActivity screen = open(SchieraCoppaActivity.class);
		assertEquals("Giornata 2", text(screen, R.id.tvschieragiorn));
		Spinner cap = spinner(screen, R.id.cap);
		// The captain spinner offers 23 names, and the two players named below are not among them.
		assertEquals(23, cap.getAdapter().getCount());
		for (int i = 0; i < 23; i++) {
			assertFalse(cap.getAdapter().getItem(i).equals("C. Marino") || cap.getAdapter().getItem(i).equals("L. Rinaldi"));
		}
		assertEquals("Sarri", spinner(screen, R.id.allen1).getAdapter().getItem(1));
		assertTrue(shown(screen, R.id.allen2) && shown(screen, R.id.inviaform));
		// Only the first two coach spinners are visible for this roster, and the send button is
		// shown.
		assertFalse(shown(screen, R.id.allen3) || shown(screen, R.id.allen8));

		screen.findViewById(R.id.scaricaform).performClick();
		idle();
		assertEquals(3, spinner(screen, R.id.cen4).getSelectedItemPosition());
		assertEquals(2, spinner(screen, R.id.att3).getSelectedItemPosition());

		screen.findViewById(R.id.sch343).performClick();
		cap.setSelection(4);
		spinner(screen, R.id.allen2).setSelection(3);
		screen.findViewById(R.id.inviaform).performClick();
		idle();
		assertEquals("Formazione schierata!!", toast());
		// The 18 positions are joined by '-' with none after the last. Then come '@' and the
		// captain index 4, then '@' and each shown coach spinner's index followed by '-'. The
		// untouched allen1 gives 0, and allen2, set to 3, gives 3.
		assertEquals("5@3-4-3@0-0-1-2-0-1-2-3-0-1-2-3-5-11-12-19-20-1@4@0-3-", league.posted("schie_cl", 5));
	}

	@Test
	public void aServerErrorOnSendingIsNotTakenForSuccess() {
		ready();
		Activity[] screens = {open(SchieraActivity.class), open(SchieraCoppaActivity.class)};
		// Every request now gets a 500. The finally restores normal answers, since the server is
		// shared by all tests of the class.
		league.fail(500);
		try {
			for (Activity screen : screens) {
				screen.findViewById(R.id.sch442).performClick();
				screen.findViewById(R.id.inviaform).performClick();
				idle();
				// A failed send must toast the server error, not the success message.
				assertEquals("Spiacente, errore sul server!", toast());
			}
		} finally {
			league.fail(0);
		}
	}

	@Test
	public void backFromAnotherScreenTheSchemesCanBePickedAgain() {
		ready();
		for (Class<? extends Activity> kind : java.util.List.of(SchieraActivity.class, SchieraCoppaActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(kind).setup();
			idle();
			controller.get().findViewById(R.id.sch442).performClick();
			// Simulates leaving for another screen and coming back. After the restart, the scheme
			// rows are shown again and the formation hidden, ready for a new choice.
			controller.pause().stop().restart().start().resume();
			idle();
			assertTrue(shown(controller.get(), R.id.schemi3) && shown(controller.get(), R.id.schemi5));
			assertFalse(shown(controller.get(), R.id.formazione));
		}
	}

	@Test
	public void withNoRosterCachedBothScreensStillOpen() {
		login("5");
		// Only the calendar is stored here; no roster is cached, yet both screens must still open.
		open(FantaFriendsBaianoActivity.class);
		assertEquals("Giornata 12", text(open(SchieraActivity.class), R.id.tvschieragiorn));
		assertTrue(shown(open(SchieraCoppaActivity.class), R.id.inviaform));
	}

	@Test
	public void theLastRoundIsStillOpen() {
		ready();
		long now = System.currentTimeMillis() / 1000;
		SharedPreferences.Editor calendar = prefs("giornate").edit();
		for (int g = 1; g <= 38; g++) {
			// Deadline g is now plus one hour minus (38 - g) weeks. So g38 is one hour ahead and
			// g37 is one week earlier, and only matchday 38 is still open.
			calendar.putLong("g" + g, now + (g - 38) * 7 * 24 * 3600L + 3600);
		}
		calendar.commit();
		assertEquals("Giornata 38", text(open(SchieraActivity.class), R.id.tvschieragiorn));
	}

	@Test
	public void notLoggedInBothScreensSaySoAndClose() {
		open(FantaFriendsBaianoActivity.class);
		String message = "Spiacente, ma devi essere loggato per schierare la formazione!";
		assertClosedSaying(open(SchieraActivity.class), message);
		assertClosedSaying(open(SchieraCoppaActivity.class), message);
	}

	@Test
	public void offlineBothScreensSaySoAndClose() {
		ready();
		offline();
		String message = "Spiacente, ma devi essere collegato alla rete per schierare la formazione!";
		assertClosedSaying(open(SchieraActivity.class), message);
		assertClosedSaying(open(SchieraCoppaActivity.class), message);
	}

	@Test
	public void pastTheLastDeadlineBothScreensSayTimeIsUp() {
		login("5");
		// The launcher is never opened, so no calendar is saved, and both screens report that time
		// is up.
		open(RosaActivity.class);
		assertClosedSaying(open(SchieraActivity.class), "Spiacente, tempo scaduto!");
		assertClosedSaying(open(SchieraCoppaActivity.class), "Spiacente, tempo scaduto!");
	}
}
