/*
 * Tests the options screen's login. Right credentials are stored in prefs "usern" and unlock the
 * message switch. Wrong ones wipe the stored account, and an unexpected server page raises the
 * cannot-reach alert. The admin account sees a private panel for sending a message and computing
 * the votes.
 */
package com.landator.ffb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsTest extends LeagueTestCase {
	private static void type(OpzioniActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Types both fields on a fresh screen and presses button1, then idles so the login answer is
	 * handled before returning.
	 */
	private static OpzioniActivity logIn(String user, String pass) {
		OpzioniActivity screen = open(OpzioniActivity.class);
		type(screen, R.id.user, user);
		type(screen, R.id.pass, pass);
		screen.findViewById(R.id.button1).performClick();
		idle();
		return screen;
	}

	@Test
	public void rightCredentialsAreKeptAndTheNotificationSwitchAppears() {
		OpzioniActivity screen = logIn("Dario", "dario5");
		assertEquals("Credenziali acquisite! Ciao Dario", toast());
		// A successful login stores the id, name and password under these three keys.
		assertEquals("5", prefs("usern").getString("id", ""));
		assertEquals("Dario", prefs("usern").getString("usern", ""));
		assertEquals("dario5", prefs("usern").getString("passw", ""));
		assertFalse("only the admin sees the private panel", shown(screen, R.id.privato));
		assertEquals("Server Google non raggiungibile", text(screen, R.id.textView222));

		assertTrue(shown(screen, R.id.opzMess));
		// Each click toggles the stored opzMess flag, first to true and then to false. Each read's
		// default is the opposite value, so a missing key would fail the assert.
		screen.findViewById(R.id.opzMess).performClick();
		assertTrue(prefs("usern").getBoolean("opzMess", false));
		screen.findViewById(R.id.opzMess).performClick();
		assertFalse(prefs("usern").getBoolean("opzMess", true));
	}

	@Test
	public void aPasswordWithAnAmpersandIsSentWhole() {
		logIn("Oreste", "ore&ste16");
		// The success toast shows the whole password reached the server, ampersand included,
		// rather than being cut at '&' as a query separator.
		assertEquals("Credenziali acquisite! Ciao Oreste", toast());
		assertEquals("ore&ste16", prefs("usern").getString("passw", ""));
	}

	@Test
	public void anErrorPageFromTheServerAlertsThatItCannotBeReached() {
		// Answers with status 200 but a page the screen can't use. The finally restores the server
		// even if logIn throws.
		league.fail(200);
		try {
			logIn("Dario", "dario5");
		} finally {
			league.fail(0);
		}
		assertEquals("L'applicazione non riesce a comunicare con il server. Ci dispiace per l'incoveniente!",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void wrongCredentialsClearTheAccountAndAlert() {
		// Pre-seeded account, so the screen opens already showing the user name and the switch.
		prefs("usern").edit().putString("usern", "Dario").putString("passw", "dario5").putString("id", "5").commit();
		OpzioniActivity screen = open(OpzioniActivity.class);
		assertEquals("Dario", text(screen, R.id.user));
		assertTrue(shown(screen, R.id.opzMess));

		type(screen, R.id.pass, "sbagliata");
		screen.findViewById(R.id.button1).performClick();
		idle();
		assertEquals("Hai inserito delle credenziali non corrette. Per piacere riprova!",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The "x" defaults prove both keys were rewritten to empty strings, not removed.
		assertEquals("", prefs("usern").getString("id", "x"));
		assertEquals("", prefs("usern").getString("usern", "x"));
	}

	@Test
	public void theAdminSendsAMessageAndUpdatesTheVotes() {
		OpzioniActivity screen = logIn("Aldo", "aldo2");
		assertTrue(shown(screen, R.id.privato));

		type(screen, R.id.privato1, "Avviso");
		type(screen, R.id.privato2, "Domani si gioca alle 15");
		screen.findViewById(R.id.privato_ok).performClick();
		idle();
		assertEquals("Messaggio inviato: Avviso", toast());
		// Both message fields are cleared after a send.
		assertEquals("", text(screen, R.id.privato1));
		assertEquals("", text(screen, R.id.privato2));

		screen.findViewById(R.id.privato_voti).performClick();
		idle();
		// The result of the votes request is shown in risultato_html.
		assertEquals("Voti della giornata 11 calcolati", text(screen, R.id.risultato_html));
	}
}
