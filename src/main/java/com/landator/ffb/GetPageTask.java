/*
 * Runs on the UI thread around a background GET. onPreExecute marks the activity busy, and
 * doInBackground builds the query from the first execute argument plus any text added with
 * addOpts. onPostExecute restores the busy state, then either saves and draws the page or toasts a
 * failure. Options must be added before execute, since doInBackground reads opts. The static get
 * is also used by Get1PageTask.
 */
package com.landator.ffb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads mobile_pages.php?page=<page><opts> for a GetActivity: the menu's refresh item and the
 * progress are hidden while it runs, then a non-empty page is saved and drawn.
 */
public class GetPageTask extends AsyncTask<String, String, String> {
	private GetActivity activity;
	private String act_string;
	private String opts = "";

	public GetPageTask(Context activity, String act_string, String app_vers) {
		this.activity = (GetActivity) activity;
		this.act_string = act_string;
	}

	/**
	 * Appended verbatim to the query, so the caller supplies its own separators. Calls accumulate:
	 * addOpts("&a=1") then addOpts("&b=2") gives "&a=1&b=2".
	 */
	public void addOpts(String opt) {
		opts = opts.concat(opt);
	}

	@Override
	public void onPreExecute() {
		activity.refresh = false;
		activity.supportInvalidateOptionsMenu();
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected String doInBackground(String... params) {
		return get("www.league-board.example/mobile_pages.php?page=" + params[0] + opts);
	}

	@Override
	protected void onPostExecute(String page) {
		activity.refresh = true;
		activity.supportInvalidateOptionsMenu();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// An empty page is how get reports failure, so nothing is cached or drawn and the screen
		// keeps what it showed before.
		if (!page.equals("")) {
			// save_pref runs before aggiorna_ui, so the cache already holds the page the screen is
			// about to draw.
			activity.save_pref(act_string, page);
			activity.aggiorna_ui(page);
		} else {
			activity.toast("Dati NON aggiornati!");
		}
	}

	// GETs http://<address> and answers its text, or "" when it can't be had.
	static String get(String address) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// BasicResponseHandler throws for a status of 300 or above, so error statuses also end
			// in the catch and yield "".
			return httpclient.execute(new HttpGet("http://" + address), new BasicResponseHandler());
		} catch (Exception e) {
			Log.e("GetPageTask", "Error : " + e.toString());
			return "";
		} finally {
			// Runs on both the success and failure paths, releasing the client's connections after
			// each single request.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
