/*
 * Shows the upcoming fixtures for one matchday. onCreate renders any page cached in the "storage"
 * preferences under "prox", and onResume then requests a fresh copy through GetPageTask when a
 * connection is available. aggiorna_ui parses the page text into a header and team pairs and sets
 * the team images. The previous and next buttons share one listener that asks GetPageTask for the
 * neighbouring matchday, stepping from the giornata value stored by the last aggiorna_ui call.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class ProxActivity extends GetActivity {

    private Context ctx;
    private String act_string="prox";
    /**
     * Matchday number parsed by the most recent aggiorna_ui call; the navigation buttons step from
     * it, so it stays 0 until a page has been rendered.
     */
    private int giornata;
    private Button but_prev,but_succ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features have to be requested before setContentView, so this call must stay above
	    // it.
	    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
	    setContentView(R.layout.prox); 
	    ctx = this;

	    Typeface btnFont=Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");
	    
		TextView titolo=(TextView)findViewById(R.id.tvgiornata);
		titolo.setTypeface(btnFont); //Titolo con font speciale

	    //ActionBar
	    com.actionbarsherlock.app.ActionBar ab =getSupportActionBar();
	    ab.setHomeButtonEnabled(true); 
	    ab.setDisplayHomeAsUpEnabled(true);

	    SharedPreferences settings = getSharedPreferences("storage", MODE_PRIVATE);
	
	    String page=settings.getString(act_string, "");
	    
	    but_prev=(Button)findViewById(R.id.button_prev);
	    but_succ=(Button)findViewById(R.id.button_succ);
	    View.OnClickListener buttons=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	    		// Starts from the displayed matchday and moves one step: for giornata 5, prev
	    		// requests 4 and succ requests 6.
	    		int req=giornata;
	    		switch(v.getId()) {
	    		case R.id.button_prev:
	    			req--;
	    			break;
	    		case R.id.button_succ:
	    			req++;
	    			break;
	    		}
	        	
	    		GetPageTask x=new GetPageTask(ctx,act_string,app_vers);
	    		// The requested matchday is sent as an extra option, while the key stays
	    		// act_string, the same as for a plain refresh.
	    		x.addOpts("&giorn_d="+req);
	    		x.execute(act_string);

	        }
	    };
	    	    
	    but_prev.setOnClickListener(buttons);
	    but_succ.setOnClickListener(buttons);
	    
	    // An empty string is the default when nothing is cached, so the screen stays blank until a
	    // fetch renders something.
	    if(!page.equals("")) {
	    	aggiorna_ui(page);
	    }
	    
	}  

	@Override
	public void onResume() {
		super.onResume();
	    
		if (MyVar.isConnected(ctx)) { //Se c'e connessione
			GetPageTask x=new GetPageTask(this,act_string,app_vers);
		    x.execute(act_string); // aggiorna
		} else {
			toast("Impossibile aggiornare!");
		}
	}
	
	@Override
	public void aggiorna_ui(String page) {
		// The page is split on '#': the first chunk is "<matchday>-<text>" for the header, and
		// each later chunk is "<team>-<team>" with indices into MyVar.img_squadre. Example:
		// "5-abc#3-7" gives the header "Giornata 5 abc" and shows image 3 against image 7.
		String []pzz=page.split("#");
	    String []num;
	    
	    int l=pzz.length;
	    
	    num=pzz[0].split("-");

	    Log.d("ProxGiorn","Prox Giornata "+num[0]+" (processing "+l+" elem)");
	    
		TextView prox_g=(TextView)findViewById(R.id.tvproxgiorn);
		prox_g.setText("Giornata "+num[0]+" "+num[1]);

		// Buttons are clickable only inside 1 to 38: at 1 prev is disabled, and at 38 succ is
		// disabled.
		giornata=Integer.valueOf(num[0]);
		if(giornata>1) but_prev.setClickable(true);
		else but_prev.setClickable(false);
		if(giornata<38) but_succ.setClickable(true);
		else but_succ.setClickable(false);
	    
	    int sid1;
	    int sid2;
	    
	    // Match i puts its first team in view team_pr[i] and its opponent in team_pr[i+4], so with
	    // four matches slots 1 to 8 of team_pr are used.
	    for(int i=1;i<l;i++) {
	    	num=pzz[i].split("-");
	    	sid1=Integer.valueOf(num[0]);
	    	sid2=Integer.valueOf(num[1]);
	    	//Aggiorna vista
		    ((ImageView) findViewById(MyVar.team_pr[i])).setImageResource(MyVar.img_squadre[sid1]);
		    ((ImageView) findViewById(MyVar.team_pr[i+4])).setImageResource(MyVar.img_squadre[sid2]); 
	    }
	}

	//
	// Menu/Actionbar
	//

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.menu2, menu);

	    MenuItem aggiorna=menu.findItem(R.id.aggiorna);
	    // The refresh entry is shown or hidden by the inherited refresh flag.
	    aggiorna.setVisible(refresh);   
	    
	    return true;
	}
	    
	 
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    // Handle item selection
		switch (item.getItemId()) {
	    	case android.R.id.home:
	    		Intent i=new Intent(this,FantaFriendsBaianoActivity.class);
	    		// CLEAR_TOP returns to an existing main screen instead of stacking a new one above
	    		// this one; finish then removes this screen.
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(i);
	    		finish();
	    		return true;
		    case R.id.options:
		    	Intent optionsintent=new Intent(this, OpzioniActivity.class);
		        startActivity(optionsintent);
		        return true;
		    case R.id.exit:
		    	finish();
		    	return true;
		    case R.id.aggiorna:
		    	GetPageTask x=new GetPageTask(this,act_string,app_vers);
			    x.execute(act_string); // aggiorna
			    return true;
		    default:
		        return super.onOptionsItemSelected(item);
		}
	}
	
}
