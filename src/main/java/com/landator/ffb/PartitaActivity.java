/*
 * Shows one match between two teams. A cached copy from the "storage" preferences is drawn in
 * onCreate, and a fresh copy is requested on every resume and from the refresh menu item. Requests
 * go through GetPageTask with the tag "part" and extra parameters built from the pid and type
 * extras. aggiorna_ui parses a "%"-separated page into the title, the result and two player tables
 * of 18 rows each, with four values per row placed into the views listed in the static arrays.
 */
package com.landator.ffb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

@SuppressWarnings("deprecation")
public class PartitaActivity extends GetActivity {
  /**
   * View ids for team 1, row by row: index k is row k+1 of 18. The g, vm, b and v arrays hold the
   * four columns of each row, in the order they are parsed.
   */
  private static int vet1_g[] = { R.id.s1_g1, R.id.s1_g2, R.id.s1_g3, R.id.s1_g4,
      R.id.s1_g5, R.id.s1_g6, R.id.s1_g7, R.id.s1_g8, R.id.s1_g9, R.id.s1_g10,
      R.id.s1_g11, R.id.s1_g12, R.id.s1_g13, R.id.s1_g14, R.id.s1_g15,
      R.id.s1_g16, R.id.s1_g17, R.id.s1_g18 };
  private static int vet1_vm[] = { R.id.s1_vm1, R.id.s1_vm2, R.id.s1_vm3,
      R.id.s1_vm4, R.id.s1_vm5, R.id.s1_vm6, R.id.s1_vm7, R.id.s1_vm8,
      R.id.s1_vm9, R.id.s1_vm10, R.id.s1_vm11, R.id.s1_vm12, R.id.s1_vm13,
      R.id.s1_vm14, R.id.s1_vm15, R.id.s1_vm16, R.id.s1_vm17, R.id.s1_vm18 };
  private static int vet1_b[] = { R.id.s1_b1, R.id.s1_b2, R.id.s1_b3, R.id.s1_b4,
      R.id.s1_b5, R.id.s1_b6, R.id.s1_b7, R.id.s1_b8, R.id.s1_b9, R.id.s1_b10,
      R.id.s1_b11, R.id.s1_b12, R.id.s1_b13, R.id.s1_b14, R.id.s1_b15,
      R.id.s1_b16, R.id.s1_b17, R.id.s1_b18 };
  private static int vet1_v[] = { R.id.s1_v1, R.id.s1_v2, R.id.s1_v3, R.id.s1_v4,
      R.id.s1_v5, R.id.s1_v6, R.id.s1_v7, R.id.s1_v8, R.id.s1_v9, R.id.s1_v10,
      R.id.s1_v11, R.id.s1_v12, R.id.s1_v13, R.id.s1_v14, R.id.s1_v15,
      R.id.s1_v16, R.id.s1_v17, R.id.s1_v18 };
  /**
   * The same row and column layout, for team 2.
   */
  private static int vet2_g[] = { R.id.s2_g1, R.id.s2_g2, R.id.s2_g3, R.id.s2_g4,
      R.id.s2_g5, R.id.s2_g6, R.id.s2_g7, R.id.s2_g8, R.id.s2_g9, R.id.s2_g10,
      R.id.s2_g11, R.id.s2_g12, R.id.s2_g13, R.id.s2_g14, R.id.s2_g15,
      R.id.s2_g16, R.id.s2_g17, R.id.s2_g18 };
  private static int vet2_vm[] = { R.id.s2_vm1, R.id.s2_vm2, R.id.s2_vm3,
      R.id.s2_vm4, R.id.s2_vm5, R.id.s2_vm6, R.id.s2_vm7, R.id.s2_vm8,
      R.id.s2_vm9, R.id.s2_vm10, R.id.s2_vm11, R.id.s2_vm12, R.id.s2_vm13,
      R.id.s2_vm14, R.id.s2_vm15, R.id.s2_vm16, R.id.s2_vm17, R.id.s2_vm18 };
  private static int vet2_b[] = { R.id.s2_b1, R.id.s2_b2, R.id.s2_b3, R.id.s2_b4,
      R.id.s2_b5, R.id.s2_b6, R.id.s2_b7, R.id.s2_b8, R.id.s2_b9, R.id.s2_b10,
      R.id.s2_b11, R.id.s2_b12, R.id.s2_b13, R.id.s2_b14, R.id.s2_b15,
      R.id.s2_b16, R.id.s2_b17, R.id.s2_b18 };
  private static int vet2_v[] = { R.id.s2_v1, R.id.s2_v2, R.id.s2_v3, R.id.s2_v4,
      R.id.s2_v5, R.id.s2_v6, R.id.s2_v7, R.id.s2_v8, R.id.s2_v9, R.id.s2_v10,
      R.id.s2_v11, R.id.s2_v12, R.id.s2_v13, R.id.s2_v14, R.id.s2_v15,
      R.id.s2_v16, R.id.s2_v17, R.id.s2_v18 };
  /**
   * Serves both as the preference key of the cached page and as the argument passed to
   * GetPageTask.
   */
  private String act_string = "part";

  private Context ctx;
  private String pid = "";
  /**
   * Default used when the activity is started without extras.
   */
  private String type = "CA";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);    
    // Window features must be requested before setContentView; otherwise Android throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.partita);
    ctx = this.getApplicationContext();
    Typeface btnFont = Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");
    TextView titolo = (TextView) findViewById(R.id.titolo);
    titolo.setTypeface(btnFont);

    ActionBar ab = getSupportActionBar();
    ab.setHomeButtonEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);

    // The cached text is drawn before any network call, so the screen fills at once if a page was
    // stored earlier.
    SharedPreferences settings = getSharedPreferences("storage", MODE_PRIVATE);
    String page = settings.getString(act_string, "");
    
    Bundle extras = getIntent().getExtras(); 
    // Without extras, pid stays "" and type stays "CA".
    if(extras != null)
    {
        pid = extras.getString("pid");
        type = extras.getString("type");
        Log.d("Partita","pid: "+pid);
        Log.d("Partita","type: "+type);
    } else {
      Log.e("Partita","null extras");
    }
    
    if (!page.equals("")) {
      aggiorna_ui(page);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // For pid "12" and type "CA", the options appended are "&pid=12&type=CA". With no connection
    // nothing is requested and the cached content stays.
    if(MyVar.isConnected(ctx)) {
      GetPageTask task = new GetPageTask(PartitaActivity.this, act_string, app_vers);
      task.addOpts("&pid="+pid+"&type="+type);
      task.execute(act_string);
    } else
      toast("Impossibile aggiornare!");
  }

  public void aggiorna_ui(String page) {
    Log.w("page", page);
    // The limit of -1 keeps trailing empty fields, so a page ending in "%" still yields all 41
    // fields.
    final String[] retstr = page.split("%", -1);
    int sz=retstr.length;
    // Field layout: 0 and 1 are the team names, 2 the result, 3 to 20 the team 1 rows, 21 the team
    // 1 extra text, 22 to 39 the team 2 rows, and 40 the team 2 extra text. Fields beyond 40 are
    // ignored, and a shorter page changes nothing.
    if(sz>=41) {
      Log.d("Partita","Partita (processing "+sz+" elem on 41)");
  
      String sq1 = retstr[0];
      String sq2 = retstr[1];
      ((TextView) findViewById(R.id.sottotitolo)).setText(sq1+" vs "+sq2);
  
      ((TextView) findViewById(R.id.risultato)).setText(retstr[2]);
  
      ((TextView) findViewById(R.id.squadra1)).setText(sq1);
      ((TextView) findViewById(R.id.squadra2)).setText(sq2);
      for (int i = 3; i < 21; i++) {
        // A plain split drops trailing empty parts, so "a#b#c#" yields 3 parts and that row keeps
        // its old text. "a#b#c#d" fills the four columns in order.
        String[] val = retstr[i].split("#");
        if (val.length == 4) {
          ((TextView) findViewById(vet1_g[i - 3])).setText(val[0]);
          ((TextView) findViewById(vet1_vm[i - 3])).setText(val[1]);
          ((TextView) findViewById(vet1_b[i - 3])).setText(val[2]);
          ((TextView) findViewById(vet1_v[i - 3])).setText(val[3]);
        }
      }
      ((TextView) findViewById(R.id.s1_altro)).setText(retstr[21]);
  
      // The index i - 22 maps field 22 to the first row of team 2.
      for (int i = 22; i < 40; i++) {
        String[] val = retstr[i].split("#");
        if (val.length == 4) {
          ((TextView) findViewById(vet2_g[i - 22])).setText(val[0]);
          ((TextView) findViewById(vet2_vm[i - 22])).setText(val[1]);
          ((TextView) findViewById(vet2_b[i - 22])).setText(val[2]);
          ((TextView) findViewById(vet2_v[i - 22])).setText(val[3]);
        }
      }
      ((TextView) findViewById(R.id.s2_altro)).setText(retstr[40]);
      
    } else {
      Log.e("Partita","Just "+sz+" elements");
    }
  }
  
  // Metodo per l'aggiornamento del tasto back della barra di Android
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handled items fall through to the shared return true. aggiorna repeats the request made in
    // onResume, but without the connectivity check.
    switch (item.getItemId()) {
    case R.id.options:
      startActivity(new Intent(this, OpzioniActivity.class));
      break;
    case R.id.exit:
      finish();
      break;
    case android.R.id.home:
      Intent i = new Intent(this, FantaFriendsBaianoActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      finish();
      break;
    case R.id.aggiorna:
      GetPageTask task = new GetPageTask(this, act_string, app_vers);
      task.addOpts("&pid="+pid+"&type="+type);
      task.execute(act_string);
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.menu2, menu);
    // The refresh item's visibility follows the inherited refresh flag each time the menu is
    // built.
    menu.findItem(R.id.aggiorna).setVisible(refresh);
    return true;
  }
  
}
