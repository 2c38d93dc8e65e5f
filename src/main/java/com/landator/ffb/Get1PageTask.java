/*
 * Fetches the address given to execute on a background thread through GetPageTask.get, then hands
 * the text (empty on failure) to the activity's aggiorna_ui on the main thread. Unlike
 * GetPageTask, it neither caches the page nor touches refresh or the progress indicator.
 */
package com.landator.ffb;

import android.content.Context;
import android.os.AsyncTask;

/** Downloads one whole page, execute("host/path"), and hands its text to the screen's aggiorna_ui. */
public class Get1PageTask extends AsyncTask<String, String, String> {
	private GetActivity activity;

	public Get1PageTask(Context activity, String act) {
		// The context must be a GetActivity, or the cast throws ClassCastException at
		// construction.
		this.activity = (GetActivity) activity;
	}

	@Override
	protected String doInBackground(String... params) {
		return GetPageTask.get(params[0]);
	}

	@Override
	protected void onPostExecute(String page) {
		activity.aggiorna_ui(page);
	}
}
