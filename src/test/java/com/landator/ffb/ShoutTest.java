/*
 * Tests the shoutbox. Messages are loaded as HTML into a WebView and cached in prefs "shoutbox".
 * The input and send button appear only when logged in, a posted message comes back first on
 * reload, and blank text is not sent.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoutTest extends LeagueTestCase {
	/**
	 * Returns the HTML last loaded into the WebView; this overload sits beside the base class's
	 * shown, which tests view visibility.
	 */
	private static String shown(ShoutActivity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.mess_shout)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void messagesAreShownAndCachedButNotLoggedInTheBoxStaysHidden() {
		ShoutActivity screen = open(ShoutActivity.class);
		assertTrue(shown(screen).contains("<b>Carlo</b>: Chi ha schierato Rossi?"));
		assertTrue(prefs("shoutbox").getString("mess1", "").length() > 0);
		assertEquals("Dati aggiornati!", toast());
		assertFalse(shown(screen, R.id.mess));
		assertFalse(shown(screen, R.id.inviash));
	}

	@Test
	public void aLoggedInUserPostsAMessageThatTheReloadShowsFirst() {
		// User 3 posts, and the reloaded page starts with the name Bruno.
		login("3");
		ShoutActivity screen = open(ShoutActivity.class);
		assertTrue(shown(screen, R.id.mess) && shown(screen, R.id.inviash));
		((EditText) screen.findViewById(R.id.mess)).setText("Forza ragazzi, domani si vince");
		screen.findViewById(R.id.inviash).performClick();
		idle();
		// showedToast checks every toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("Messaggio inviato correttamente!!"));
		assertEquals("", text(screen, R.id.mess));
		assertTrue(shown(screen).startsWith("<html><body bgcolor='#00a429'><b>Bruno</b>: Forza ragazzi, domani si vince"));
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		login("3");
		ShoutActivity screen = open(ShoutActivity.class);
		((EditText) screen.findViewById(R.id.mess)).setText("   ");
		screen.findViewById(R.id.inviash).performClick();
		idle();
		// A message of spaces only must show no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
