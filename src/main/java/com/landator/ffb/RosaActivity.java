/*
 * Shows a roster screen whose four text sections are filled from a '#'-separated page. On each
 * resume it reads the user id from the "usern" preferences and rebuilds the page from four cached
 * parts in the "rosa" preferences. If every part is empty and the id is positive, it starts a
 * GetPageTask for "rosa&sid=<id>" instead. save_pref stores the four parts of a page, aggiorna_ui
 * splits a page into the four views, and the menu's refresh item starts the same fetch again.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class RosaActivity extends GetActivity{
	
	/**
	 * Set on each resume from the stored id; 0 stands for no usable id and blocks the automatic
	 * fetch.
	 */
	private int user_id = 0;
	/**
	 * Never changed here, so the refresh menu item is always visible.
	 */
	private boolean refresh = true;
	
	private Context ctx;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.rosa);
        this.ctx = this.getApplicationContext();
        
        ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
        
        Button button2 = (Button) findViewById(R.id.altrerose);
        button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					Intent menup = new Intent(ctx, AltreRoseActivity.class);
				    startActivity(menup);
				}                                       
			});
    }
    
    @Override
	public void onResume() {
        super.onResume();
        
        SharedPreferences sharedPreferences = getSharedPreferences("usern", MODE_PRIVATE);
		
		// A missing or non-numeric id falls back to 0.
		try
		{ user_id = Integer.valueOf(sharedPreferences.getString("id", "0")); }
		catch (Exception ex)
		{ user_id = 0; }
		
		SharedPreferences settings = getSharedPreferences("rosa", MODE_PRIVATE); 
		
		String port = settings.getString("port", "");
		String dife = settings.getString("dife", "");
		String cent = settings.getString("cent", "");
		String atta = settings.getString("atta", "");
		// The separators are always added, so four empty parts give exactly "####".
		String page = port+"#"+dife+"#"+cent+"#"+atta+"#";
		
		// One non-empty part is enough to show the cache, e.g. only port set to "x" gives "x####";
		// otherwise the fetch needs a positive id.
		if(!page.equals("####") && !page.equals(""))
			aggiorna_ui(page);
		else if(user_id > 0)
		{
			GetPageTask goGetPageTask = new GetPageTask(this, "rosa", app_vers);
    		goGetPageTask.execute("rosa&sid="+user_id);
		}
		
		Typeface btnFont = Typeface.createFromAsset(this.getAssets(), "arkitech_light.ttf");
		
		TextView titolo = (TextView) findViewById(R.id.tvgiornata);
		titolo.setTypeface(btnFont);
		
		Log.d("Rosa", "Rosa Squadra (id = "+user_id+")");
	}
    
    @Override
    public void aggiorna_ui(String page) 
    {
    	// The order matches the part order written by save_pref and rebuilt in onResume.
    	int[] ruoli = {R.id.por, R.id.dif, R.id.cen, R.id.att};
		ImageView img_squadra = (ImageView)findViewById(R.id.rosa);
    	// user_id is used directly as the index into the image array, including 0.
    	img_squadra.setImageResource(MyVar.img_squadre_rose[user_id]);
    	// split drops trailing empty strings, so "a#b###" yields two parts and only the first two
    	// views change.
    	String[] pzz = page.split("#");
    	for(int i = 0, l = pzz.length; i < l; i++)
    	{
			TextView tv = (TextView)findViewById(ruoli[i]);
			tv.setText(Html.fromHtml(pzz[i]));
		}
	}
    
    @Override
    public void save_pref(String activity, String page)
    {
    	Log.w("Rosa", page);
    	if(!page.equals(""))
    	{
			SharedPreferences settings = getSharedPreferences("rosa", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Parts are stored by position 0 to 3, the same keys onResume reads back in that
			// order.
			String[] pzz = page.split("#");
			
			editor.putString("port", pzz[0]);
			editor.putString("dife", pzz[1]);
			editor.putString("cent", pzz[2]);
			editor.putString("atta", pzz[3]);
			
			// commit writes synchronously, so the cache is on disk before this returns.
			editor.commit();
    	}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.menu2, menu);
	    menu.findItem(R.id.aggiorna).setVisible(refresh);
        return true;
    }
	
	@SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	// Handle item selection
    	switch (item.getItemId()) {
    	case android.R.id.home:
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, FantaFriendsBaianoActivity.class);
            // CLEAR_TOP reuses an existing home activity and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
    	case R.id.options:
    		Intent menup = new Intent(this, OpzioniActivity.class);
    		startActivity(menup);
    		break;
    	case R.id.exit:
    		finish();
    		break;
    	case R.id.aggiorna:
    		// Uses the id read at the last resume, whatever its value.
    		GetPageTask goGetPageTask = new GetPageTask(this, "rosa", app_vers);
    		goGetPageTask.execute("rosa&sid="+user_id);
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    	}
    	
    	return result;
    }
	
}
