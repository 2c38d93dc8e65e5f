/*
 * Wires each launcher button to the screen at the same index of a parallel array. If a network is
 * up, it also starts a GetPageTask for page "giornate", and the task passes the downloaded text to
 * the save_pref overridden below. That override splits the page and stores one long per matchday
 * instead of caching the raw text. aggiorna_ui is not overridden, so the empty base version runs
 * and nothing is drawn from this page.
 */
package com.landator.ffb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: one button per screen. While connected it also fetches the season calendar that
 * the lineup screens read, prefs "giornate", "g1".."g38" the deadline of each matchday in unix
 * seconds.
 */
public class FantaFriendsBaianoActivity extends GetActivity {
	/**
	 * Index i here must match index i in screens, so adding a button means adding its screen at
	 * the same position.
	 */
	private static final int[] buttons = {R.id.go_classifica, R.id.go_classificacoppa, R.id.go_prox,
		R.id.go_proxcoppa, R.id.go_risul, R.id.go_risulcoppa, R.id.go_rosa, R.id.go_schiera,
		R.id.go_schieracoppa, R.id.go_shout, R.id.go_opzioni};
	private static final Class<?>[] screens = {ClassificaActivity.class, ClassificaCoppaActivity.class,
		ProxActivity.class, ProxCoppaActivity.class, RisulActivity.class, RisulCoppaActivity.class,
		RosaActivity.class, SchieraActivity.class, SchieraCoppaActivity.class, ShoutActivity.class,
		OpzioniActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local so the anonymous listener captures this iteration's class,
			// not the loop counter.
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(FantaFriendsBaianoActivity.this, screen));
				}
			});
		}
		if (MyVar.isConnected(this)) {
			GetPageTask task = new GetPageTask(this, "giornate", app_vers);
			task.execute("giornate");
		}
	}

	// The page is the 38 deadlines joined by "#".
	@Override
	public void save_pref(String activity, String page) {
		String[] pzz = page.split("#");
		SharedPreferences.Editor editor = getSharedPreferences("giornate", MODE_PRIVATE).edit();
		// Keys are numbered from 1: the third piece of "a#b#c" becomes "g3". Each piece is trimmed
		// before parsing, so spaces or a trailing newline around a number are accepted.
		for (int i = 0; i < pzz.length; i++) {
			editor.putLong("g" + (i + 1), Long.parseLong(pzz[i].trim()));
		}
		// commit writes before returning, so a lineup screen opened right after reads the new
		// deadlines.
		editor.commit();
	}
}
