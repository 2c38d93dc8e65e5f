/*
 * Shows the upcoming cup fixtures. onCreate renders the page cached in the "storage" preferences
 * under "prox_cl", and onResume requests a fresh copy through GetPageTask when connected.
 * aggiorna_ui writes the header, sets and reveals the two team images for each listed match, and
 * hides the rows of matches the page does not list. Unlike ProxActivity it has no matchday
 * navigation.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class ProxCoppaActivity extends GetActivity {

    private String act_string="prox_cl";
    private Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
  	    // Window features must be requested before setContentView, so this call has to come first.
  	    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
	    setContentView(R.layout.proxcoppa); 
	    ctx = getApplicationContext();
	    
	    Typeface btnFont=Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");
	    
		TextView titolo=(TextView)findViewById(R.id.tvgiornata);
		titolo.setTypeface(btnFont); //Titolo con font speciale

	    //ActionBar
	    com.actionbarsherlock.app.ActionBar ab =getSupportActionBar();
	    ab.setHomeButtonEnabled(true); 
	    ab.setDisplayHomeAsUpEnabled(true);
	    
	    SharedPreferences settings = getSharedPreferences("storage", MODE_PRIVATE);
	
	    String page=settings.getString(act_string, "");

	    // The empty default means nothing was cached; the layout is left as inflated until a fetch
	    // renders a page.
	    if(!page.equals("")) {
	    	aggiorna_ui(page);
	    }
	}  

	@Override
	public void onResume() {
		super.onResume();
	    
		if (MyVar.isConnected(ctx)) { //Se c'e' connessione
			GetPageTask x=new GetPageTask(this,act_string,app_vers);
		    x.execute(act_string); // aggiorna
		} else {
			toast("Impossibile aggiornare!");
		}
	}
	
	@Override
	public void aggiorna_ui(String page) {
		// Same format as the league fixtures: a "<matchday>-<text>" header chunk, then one
		// "<team>-<team>" chunk per match, separated by '#'.
		String []pzz=page.split("#");
	    String []num;
	    int l=pzz.length;
	    
	    Log.d("ProxGiorn CL","Prox Giornata"+" (processing "+l+" elem)");

		num=pzz[0].split("-");
		//GIORNATA Disponibile!
		TextView prox_g=(TextView)findViewById(R.id.tvproxgiorn);
		prox_g.setText("Giornata "+num[0]+" "+num[1]);
	    
	    int sid1;
	    int sid2;
	    // Separator views by match number. vs[i] is read only for i>1, so slots 0 and 1 are never
	    // used and the first match's separator is not toggled here.
	    int[] vs={0,0,R.id.textvs2,R.id.textvs3,R.id.textvs4};
	    
	    // Each listed match is made visible again, which undoes any hiding left from an earlier
	    // render that had fewer matches.
	    for(int i=1;i<l;i++) {
	    	num=pzz[i].split("-");
	    	sid1=Integer.valueOf(num[0]);
	    	sid2=Integer.valueOf(num[1]);
	    	//Aggiorna vista
		    ((ImageView) findViewById(MyVar.team_pr[i])).setImageResource(MyVar.img_squadre[sid1]);
		    ((ImageView) findViewById(MyVar.team_pr[i+4])).setImageResource(MyVar.img_squadre[sid2]);
		    
		    ((ImageView) findViewById(MyVar.team_pr[i])).setVisibility(View.VISIBLE);
		    ((ImageView) findViewById(MyVar.team_pr[i+4])).setVisibility(View.VISIBLE);
		    if(i>1) findViewById(vs[i]).setVisibility(View.VISIBLE);
	    }
	    
	    
	    // Nasconde le partite non presenti
	    if(l<=3) {
		    ImageView c1=(ImageView) findViewById(R.id.pr3);
		    ImageView c2=(ImageView) findViewById(R.id.pr7);
		    TextView c3=(TextView) findViewById(R.id.textvs3);
		    c1.setVisibility(View.GONE);
		    c2.setVisibility(View.GONE);
		    c3.setVisibility(View.GONE);
		    
		    c1=(ImageView) findViewById(R.id.pr4);
		    c2=(ImageView) findViewById(R.id.pr8);
		    c3=(TextView) findViewById(R.id.textvs4);
		    c1.setVisibility(View.GONE);
		    c2.setVisibility(View.GONE);
		    c3.setVisibility(View.GONE);
	    }
	    // With l<=2 (one match or none) row 2 is hidden as well. For l=2 both blocks run and only
	    // row 1 remains.
	    if(l<=2) {
		    ImageView c1=(ImageView) findViewById(R.id.pr2);
		    ImageView c2=(ImageView) findViewById(R.id.pr6);
		    TextView c3=(TextView) findViewById(R.id.textvs2);
		    c1.setVisibility(View.GONE);
		    c2.setVisibility(View.GONE);
		    c3.setVisibility(View.GONE);
	    }
	    		
	}
	

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.menu2, menu);

	    MenuItem aggiorna=menu.findItem(R.id.aggiorna);
	    // The refresh entry follows the inherited refresh flag.
	    aggiorna.setVisible(refresh);   
	    
	    return true;
	}
	    
	 
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    // Handle item selection
		switch (item.getItemId()) {
	    	case android.R.id.home:
	    		Intent i=new Intent(this,FantaFriendsBaianoActivity.class);
	    		// CLEAR_TOP brings back an existing main screen rather than adding another, and
	    		// finish drops this one.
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
