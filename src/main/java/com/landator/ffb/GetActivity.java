/*
 * Shared base holding the refresh flag and version name that GetPageTask reads and writes.
 * Subclasses override aggiorna_ui to draw a page and may override save_pref to store it
 * differently.
 */
package com.landator.ffb;

import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the screens that download a page with GetPageTask: the task clears refresh while it
 * runs, hands the page to save_pref and then to aggiorna_ui.
 */
public class GetActivity extends SherlockActivity {
	/**
	 * True when no download is running. GetPageTask sets it false in onPreExecute and true again
	 * in onPostExecute, invalidating the options menu each time so the menu is rebuilt against the
	 * new value.
	 */
	protected boolean refresh = true;
	protected String app_vers = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the package lookup fails, app_vers stays the empty string set above.
			app_vers = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) { }
	}

	// Draws a downloaded or cached page.
	public void aggiorna_ui(String page) {
	}

	// Caches the page in "storage" under the key that the screen's onCreate reads back.
	public void save_pref(String activity, String page) {
		SharedPreferences.Editor editor = getSharedPreferences("storage", MODE_PRIVATE).edit();
		editor.putString(activity, page);
		editor.commit();
	}

	public void toast(String s) {
		// Concatenating with "" turns a null argument into the text "null" rather than passing
		// null to makeText.
		Toast.makeText(this, ""+s, Toast.LENGTH_SHORT).show();
	}
}
