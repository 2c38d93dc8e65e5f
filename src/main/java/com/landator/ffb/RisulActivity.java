/*
 * Shows the results of the latest league matchday and lets the user open the details of each of up
 * to four matches. onCreate wires four detail images to one listener and renders any page cached
 * under "ris"; onResume asks GetPageTask for fresh data when connected. aggiorna_ui sets each
 * team's image and builds one score line per match. It also stores each match id in the content
 * description of the matching detail image, which the listener later passes to PartitaActivity.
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

public class RisulActivity extends GetActivity {

    private String act_string="ris";
    private Context ctx;
    /**
     * Detail images for matches 1 to 4, held at indices 0 to 3; their content descriptions carry
     * the match ids written by aggiorna_ui.
     */
    private ImageView []det;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
  	    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
	    setContentView(R.layout.risult); 
	    ctx = getApplicationContext();

	    //
	    // GUI 
	    //
	    Typeface btnFont=Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");
	    
		TextView titolo=(TextView)findViewById(R.id.titolo);
		titolo.setTypeface(btnFont); //Titolo con font speciale
		
	    //ActionBar
	    com.actionbarsherlock.app.ActionBar ab =getSupportActionBar();
	    ab.setHomeButtonEnabled(true); 
	    ab.setDisplayHomeAsUpEnabled(true);
	    
	    SharedPreferences settings = getSharedPreferences("storage", MODE_PRIVATE);
	
	    String page=settings.getString(act_string, "");
	    
	    det=new ImageView[4];
	    det[0]=(ImageView)findViewById(R.id.det1);
	    det[1]=(ImageView)findViewById(R.id.det2);
	    det[2]=(ImageView)findViewById(R.id.det3);
	    det[3]=(ImageView)findViewById(R.id.det4);
	    View.OnClickListener det_list=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent partitaIntent=new Intent(ctx,PartitaActivity.class);
	        	
	        	Log.w("id", ""+v.getContentDescription());
	        	
	        	// The match id is read from the clicked view's content description at click time,
	        	// so it reflects the last render. The type "CA" is sent with it, while the cup
	        	// screen sends "CL".
	        	partitaIntent.putExtra("pid",v.getContentDescription());
	        	partitaIntent.putExtra("type", "CA");
	        	startActivity(partitaIntent);
	        	
	            
	        }
	    };
	    
	    det[0].setOnClickListener(det_list);
	    det[1].setOnClickListener(det_list);
	    det[2].setOnClickListener(det_list);
	    det[3].setOnClickListener(det_list);
	    
	    // An empty default means no cached page, so nothing is rendered until a fetch arrives.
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
		
		Log.w("aggiorna",page);
		
		// Indexed by match number 1 to 4; slot 0 is unused, as in risup and partite.
		int ris[]=new int[5];
		ris[1]=R.id.ris1;ris[2]=R.id.ris2;ris[3]=R.id.ris3;ris[4]=R.id.ris4;
		
		String []pzz=page.split("#");
	    String []num;
	    int l=pzz.length;
	    num=pzz[0].split("-");

		//GIORNATA Disponibile!
		TextView prox_g=(TextView)findViewById(R.id.tvrisgiorn);
		// A header value of 98 takes the other branch: the header shows the no-matchday text, and
		// the method returns before any team or score view changes.
		if(!num[0].equalsIgnoreCase("98")) {
			prox_g.setText("Giornata "+num[0]+" "+num[1]);
		} else {
			//NESSUNA GIORNATA GIOCATA!
			prox_g.setText("Nessuna giornata giocata!");
			return;
		}
		
	    // Each score line starts as a single space, so the built text has a leading space; slot 0
	    // is never read.
	    String []risup=new String[5]; //[Chunk risultati]
	    for(int i=0;i<5;i++) {
	    	risup[i]=" ";
	    }
	    String []partite=new String[5];
	    
	    int sid;
	    String goal;String pt;
	    int risid;
	    
	    // Each chunk after the header is one team, "<team>-<goals>-<points>", and the second team
	    // of a match adds "-<match id>". risid=(i+1)/2 pairs entries 1 and 2 into match 1 and
	    // entries 3 and 4 into match 2, so at most eight entries fit the five-slot arrays.
	    for(int i=1;i<l;i++) {
	    	num=pzz[i].split("-");
	    	sid=Integer.valueOf(num[0]);
	    	goal=num[1];
	    	pt=num[2];
	    	risid=(i+1)/2;
	    	
	    	//Aggiorna vista
		    ((ImageView) findViewById(MyVar.team_r[i])).setImageResource(MyVar.img_squadre[sid]);
		    
		    //[Chunk risultati] Build dei 4 pezzi di risultati!
	    	risup[risid]=risup[risid].concat(goal+" ("+pt+")");
	    	// Odd entries are the first team and end with " - "; even ones close the match and
	    	// record its id. Example: "4-2-70" then "9-1-65-123" give " 2 (70) - 1 (65)" and
	    	// partite[1]="123".
	    	if( i%2 != 0 ) {
	    		risup[risid]=risup[risid].concat(" - ");	    		
	    	} else {
	    		partite[i/2]=num[3]; //id partita!
	    	}
	    	
	    }
	    
	    Log.d("Risultati","Risultati:");
	    // All four rows are written even if fewer matches were parsed; rows that were not filled
	    // get " " as text and a null id.
	    for(int i=1;i<5;i++) {
	    	Log.d("Risultati",""+partite[i]+" -> "+risup[i]);
		    ((TextView)findViewById(ris[i])).setText(risup[i]);
		    det[i-1].setContentDescription(partite[i]);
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
	    		// CLEAR_TOP returns to an existing main screen instead of stacking a new one, and
	    		// finish removes this screen.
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
