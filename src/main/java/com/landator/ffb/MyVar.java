/*
 * Static lookup tables mapping ranks, match slots and team or user ids to view and drawable
 * resource ids, plus connectivity and alert helpers. The arrays are final, but their contents are
 * not copied or guarded.
 */
package com.landator.ffb;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Values and helpers that the screens share. */
public class MyVar {
	// The league's Google project number for push messages; none is configured here.
	public static final String SENDER_ID = "";

	// Standings badges, by rank.
	public static final int[] team_s = {R.id.cl1, R.id.cl2, R.id.cl3, R.id.cl4, R.id.cl5, R.id.cl6, R.id.cl7, R.id.cl8};
	// Fixture badges: pr1-pr4 home teams, pr5-pr8 away teams (index 0 unused).
	public static final int[] team_pr = {0, R.id.pr1, R.id.pr2, R.id.pr3, R.id.pr4, R.id.pr5, R.id.pr6, R.id.pr7, R.id.pr8};
	// Result badges: odd index first team, even index second team of each match (index 0 unused).
	public static final int[] team_r = {0, R.id.rs1, R.id.rs2, R.id.rs3, R.id.rs4, R.id.rs5, R.id.rs6, R.id.rs7, R.id.rs8};

	// Badge and roster picture by team or user id, 0 being nobody.
	public static final int[] img_squadre = {R.drawable.squadra_0, R.drawable.squadra_1, R.drawable.squadra_2,
		R.drawable.squadra_3, R.drawable.squadra_4, R.drawable.squadra_5, R.drawable.squadra_6, R.drawable.squadra_7,
		R.drawable.squadra_8, R.drawable.squadra_9, R.drawable.squadra_10, R.drawable.squadra_11, R.drawable.squadra_12,
		R.drawable.squadra_13, R.drawable.squadra_14, R.drawable.squadra_15, R.drawable.squadra_16};
	/**
	 * Indexed like img_squadre: an id of 5 gives rosa_5 and an id of 0 gives rosa_0. An id above
	 * 16 throws ArrayIndexOutOfBoundsException in either array.
	 */
	public static final int[] img_squadre_rose = {R.drawable.rosa_0, R.drawable.rosa_1, R.drawable.rosa_2,
		R.drawable.rosa_3, R.drawable.rosa_4, R.drawable.rosa_5, R.drawable.rosa_6, R.drawable.rosa_7,
		R.drawable.rosa_8, R.drawable.rosa_9, R.drawable.rosa_10, R.drawable.rosa_11, R.drawable.rosa_12,
		R.drawable.rosa_13, R.drawable.rosa_14, R.drawable.rosa_15, R.drawable.rosa_16};

	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network at all, so the null
		// check is needed before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when no network exists and when one exists but is not connected.
		return info != null && info.isConnected();
	}

	public static void alert(String title, String message, Context ctx) {
		// The OK button has no listener, so it only dismisses the dialog. show is called here, so
		// callers need not call it.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
