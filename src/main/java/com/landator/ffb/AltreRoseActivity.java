/*
 * Shows one team's roster as four role texts, with the team picked by one of eight buttons. Each
 * button maps to a numeric team id kept in sq_sel. A click first reads that team's cached roster
 * from its own preferences file. It starts a GetPageTask only when nothing is cached and a
 * connection exists. save_pref overrides a GetActivity hook: it stores a '#'-separated page under
 * the current sq_sel and redraws through aggiorna_ui, so sq_sel must still name the requested team
 * when the page arrives.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class AltreRoseActivity extends GetActivity 
{
	private Button sq1, sq2, sq3, sq4, sq5, sq6, sq7, sq8;
	private int sq_sel;
	private LinearLayout ll;
	private Context ctx;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The progress feature is requested before setContentView because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.altrerose);
        ctx = this;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	Typeface btnFont;
    	btnFont = Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");

    	TextView titolo = (TextView)findViewById(R.id.titolorose);
    	titolo.setTypeface(btnFont);
    	
    	ll = (LinearLayout)findViewById(R.id.rosasquadra);
    	sq1 = (Button)findViewById(R.id.rsq1);
    	sq2 = (Button)findViewById(R.id.rsq2);
    	sq3 = (Button)findViewById(R.id.rsq3);
    	sq4 = (Button)findViewById(R.id.rsq4);
    	sq5 = (Button)findViewById(R.id.rsq5);
    	sq6 = (Button)findViewById(R.id.rsq6);
    	sq7 = (Button)findViewById(R.id.rsq7);
    	sq8 = (Button)findViewById(R.id.rsq8);
    	
    	// This is reset on every resume, so until a team button is pressed the refresh button asks
    	// for sid=0.
    	sq_sel = 0;
    	
    	OnClickListener gestore = new OnClickListener()
    	{		
			@Override
			public void onClick(View v)
			{
				int bot_id = v.getId();
				
		    	switch(bot_id)
		    	{
		    		// The button-to-id mapping is not in order: the first button selects team 5
		    		// and the eighth selects team 10. These ids also index MyVar.img_squadre_rose
		    		// in aggiorna_ui.
		    		case R.id.rsq1:
		    			sq_sel = 5;
		    			break;
		    		case R.id.rsq2:
		    			sq_sel = 7;
		    			break;	    
		    		case R.id.rsq3:
		    			sq_sel = 3;
		    			break;	    
		    		case R.id.rsq4:
		    			sq_sel = 4;
		    			break;	    
		    		case R.id.rsq5:
		    			sq_sel = 9;
		    			break;	  
		    		case R.id.rsq6:
		    			sq_sel = 6;
		    			break;	    
		    		case R.id.rsq7:
		    			sq_sel = 2;
		    			break;	    
		    		case R.id.rsq8:
		    			sq_sel = 10;
		    			break;	 		    			    			    			
		    	}
		    	
		    	ll.setVisibility(LinearLayout.VISIBLE);
		    	
				// Each team has its own preferences file, e.g. "rosa5" for the first button,
				// holding the four keys written by save_pref.
				String prefe = "rosa"+sq_sel;
				SharedPreferences settings = getSharedPreferences(prefe,MODE_PRIVATE);
				
				String port = settings.getString("port", "");
				String dife = settings.getString("dife", "");
				String cent = settings.getString("cent", "");
				String atta = settings.getString("atta", "");

	    		String page = port+"#"+dife+"#"+cent+"#"+atta+"#";
	    		
	    		// Missing keys default to "", so with nothing cached the joined string is exactly
	    		// "####". A single non-empty role is enough to show the cache instead of
	    		// downloading.
	    		if(!page.equals("####"))
	    		{
	    			aggiorna_ui(page);	
	    		}
	    		else
	    		{
	    			if(MyVar.isConnected(ctx))
	    			{
	    				GetPageTask task = new GetPageTask(ctx, "rose", app_vers);
	    				// With no connection and no cache, the click only reveals the layout,
	    				// which still holds whatever it showed before.
	    				task.execute("rosa&sid="+sq_sel);
	    			}
	    		}			
			}    		
    	};
    
    	sq1.setOnClickListener(gestore);
    	sq2.setOnClickListener(gestore);
    	sq3.setOnClickListener(gestore);
    	sq4.setOnClickListener(gestore);
    	sq5.setOnClickListener(gestore);
    	sq6.setOnClickListener(gestore);
    	sq7.setOnClickListener(gestore);
    	sq8.setOnClickListener(gestore);

    	
    	// Refresh downloads for the current sq_sel whether or not a cached copy exists.
    	Button but_ref = (Button)findViewById(R.id.button1);
    	but_ref.setOnClickListener(new OnClickListener()
    	{
			
			@Override
			public void onClick(View v)
			{
				GetPageTask task = new GetPageTask(ctx, "rose", app_vers);
				task.execute("rosa&sid="+sq_sel);
			}
		});
    	
    	ActionBar ab = getSupportActionBar();
    	ab.setHomeButtonEnabled(true);
    	ab.setDisplayHomeAsUpEnabled(true);    
    }
    
    @Override
    public void aggiorna_ui(String page)
    {
    	int[] ruoli = new int[]{R.id.rpor, R.id.rdif, R.id.rcen, R.id.ratt};
    	
    	((ImageView)findViewById(R.id.rosa)).setImageResource(MyVar.img_squadre_rose[sq_sel]);
    	
    	// String.split drops trailing empty strings, so "A#B#C##" yields three pieces and only the
    	// first three role views are set. The pieces fill ruoli in order: port, dife, cent, atta.
    	String[] pzz = page.split("#");
		
    	int l = pzz.length;

    	for(int i=0; i<l; i++)
    	{
    		((TextView)findViewById(ruoli[i])).setText(Html.fromHtml(pzz[i]));
    	}
    }
    
    @Override
    public void save_pref(String activity, String page)
    {
    	//Salvataggio preferenze
    	String prefe = "rosa"+sq_sel;
		SharedPreferences settings = getSharedPreferences(prefe,MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Expects at least four '#'-separated pieces, stored under the same keys, in the same
		// order, that the click handler reads back.
		String[] pzz = page.split("#");
		
		editor.putString("port", pzz[0]);
		editor.putString("dife", pzz[1]);
		editor.putString("cent", pzz[2]);
		editor.putString("atta", pzz[3]);		
		// commit() writes synchronously, so the cache is in place before the screen is redrawn and
		// the toast shows.
		editor.commit();

		aggiorna_ui(page);	
		
		toast("Dati scaricati!");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.menu3, menu);
        return true;
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            	// Up navigation returns to FantaFriendsBaianoActivity. FLAG_ACTIVITY_CLEAR_TOP
            	// reuses an existing instance by clearing the activities above it, and this one is
            	// finished.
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
        	default:
        		return super.onOptionsItemSelected(item);
        }
		return true;
	}
}
