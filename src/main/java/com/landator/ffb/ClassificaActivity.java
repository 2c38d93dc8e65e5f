/*
 * Shows an eight-row league table, each row a team logo and a points value. onCreate draws the
 * last table cached under the key "cla" in the "storage" preferences, if there is one. onResume
 * then starts a GetPageTask for a fresh copy when a connection is available, so cached data
 * appears first and is replaced when the download reaches aggiorna_ui. The refresh menu item,
 * shown according to the inherited refresh flag, starts the same request.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class ClassificaActivity extends GetActivity 
{  
	private Context ctx;
	private String act_string = "cla";
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        ctx = getApplicationContext();
        
        // This must come before setContentView, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// Landscape uses the classifica layout and every other orientation uses classifica_big.
		// Both must contain the view ids used in aggiorna_ui, or findViewById returns null.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.classifica);
		}
		else
		{
			setContentView(R.layout.classifica_big);	
		}	 
		
    	Typeface btnFont;
    	btnFont = Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");

    	TextView titolo = (TextView)findViewById(R.id.titolo);
    	titolo.setTypeface(btnFont);
    	
    	ActionBar ab = getSupportActionBar();
    	ab.setHomeButtonEnabled(true);
    	ab.setDisplayHomeAsUpEnabled(true);
    	
		SharedPreferences settings = getSharedPreferences("storage",MODE_PRIVATE);	
		
		String page = settings.getString(act_string, "");
		
		// An empty string means nothing is cached yet, so the table stays unfilled until a
		// download arrives.
		if(!page.equals(""))
		{
			aggiorna_ui(page);
		}
    }
	
    @Override
    public void onResume()
    {
    	super.onResume();
    	    	
    	if(MyVar.isConnected(ctx))
    	{
    		GetPageTask task = new GetPageTask(this, act_string, app_vers);
    		task.execute(act_string);
    	}
    	else
    	{
    		toast("Impossibile aggiornare!");
    	}
    }
	
    @Override
    public void aggiorna_ui(String page)
    {
    	int[] punt = new int[]{R.id.pnt1, R.id.pnt2, R.id.pnt3, R.id.pnt4, R.id.pnt5, R.id.pnt6, R.id.pnt7, R.id.pnt8};
        
		Log.d("Classifica", "Classifica ("+page+")");
		// The page holds '#'-separated entries of the form "teamId-points". For example,
		// "3-45#..." puts MyVar.img_squadre[3] in the first logo slot and "45" in pnt1. Row order
		// comes from the page, not from team ids.
		String[] pzz = page.split("#");
		
		// Exactly eight rows are filled, matching the eight pnt views and the MyVar.team_s slots.
		for(int i=0; i<8; i++)
		{
			String[] num = pzz[i].split("-");
			
			int sid = Integer.valueOf(num[0]);
			
			((ImageView)findViewById(MyVar.team_s[i])).setImageResource(MyVar.img_squadre[sid]); 	
			((TextView)findViewById(punt[i])).setText(num[1]);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    	getSupportMenuInflater().inflate(R.menu.menu2, menu);
	 
            MenuItem item = menu.findItem(R.id.aggiorna);
            // refresh is inherited from GetActivity and decides whether the refresh item is
            // visible.
            item.setVisible(refresh);
            
	        return true;
	    }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId())
	        {
                case android.R.id.home:
                	// FLAG_ACTIVITY_CLEAR_TOP brings back an existing main activity by clearing
                	// those above it, and this screen finishes.
                	Intent i = new Intent(this, FantaFriendsBaianoActivity.class);
            		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(i);
            		finish();
                    break;
	            case R.id.options:
	            	startActivity(new Intent(this, OpzioniActivity.class));
	                break;	
	            case R.id.exit:
	            	finish();
	            	break;
	            case R.id.aggiorna:
	            	GetPageTask task = new GetPageTask(this, act_string, app_vers);
		    		task.execute(act_string);
	                break;	            	
	            default:
	            	return super.onOptionsItemSelected(item);
	        }
	        return true;
	    }	
}
