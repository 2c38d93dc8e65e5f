/*
 * Shows the cup table: eight rows of team logo and points, parsed from a '#'-separated page of
 * "teamId-points" entries. onCreate draws the last page cached under "cla_cl" in the "storage"
 * preferences. onResume asks GetPageTask for a fresh one when connected, or shows a toast
 * otherwise. The refresh menu item, shown according to the inherited refresh flag, issues the same
 * request.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class ClassificaCoppaActivity extends GetActivity
{	
	private Context ctx;
	private String act_string = "cla_cl";
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        ctx = getApplicationContext();
        
        // This is requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.classificacoppa);
		
    	Typeface btnFont;
    	btnFont = Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");

    	TextView titolo = (TextView)findViewById(R.id.titolo);
    	titolo.setTypeface(btnFont);
    	
    	ActionBar ab = getSupportActionBar();
    	ab.setHomeButtonEnabled(true);
    	ab.setDisplayHomeAsUpEnabled(true);
    	
		SharedPreferences settings = getSharedPreferences("storage",MODE_PRIVATE);	
		
		String page = settings.getString(act_string, "");
		
		// Nothing cached yields "", and the rows stay empty until the first download reaches
		// aggiorna_ui.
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
        
		Log.d("Classifica CL", "Classifica ("+page+")");
		// For example, "7-30#2-28#..." makes the first row show MyVar.img_squadre[7] and "30". The
		// team id picks the logo, and the entry's position picks the row.
		String[] pzz = page.split("#");
		
		for(int i=0; i<8; i++)
		{
			String[] num = pzz[i].split("-");
			
			// Integer.valueOf parses the part before '-', so a non-numeric id throws
			// NumberFormatException.
			int sid = Integer.valueOf(num[0]);
			
			((ImageView)findViewById(MyVar.team_s[i])).setImageResource(MyVar.img_squadre[sid]); 	
			((TextView)findViewById(punt[i])).setText(num[1]);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    	getSupportMenuInflater().inflate(R.menu.menu2, menu);
            
            MenuItem item = menu.findItem(R.id.aggiorna);
            // The inherited refresh flag controls whether the manual refresh entry is offered.
            item.setVisible(refresh);
            
	        return true;
	    }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId())
	        {
                case android.R.id.home:
                	// Up returns to FantaFriendsBaianoActivity with CLEAR_TOP and closes this
                	// screen.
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
