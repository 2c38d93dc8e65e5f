/*
 * Lets the user enter league credentials, checks them against the server, and keeps the outcome in
 * the private "usern" preferences file that the rest of the screen reads. onResume restores the
 * saved values, makes sure a push registration id is available, and wires the buttons. The login
 * button starts LoginTask, whose onPostExecute writes or wipes the username, password, id and
 * message option and shows or hides the private panel. The private panel appears only for id "2";
 * from it the user can send a message through SendMessTask or start Get1PageTask with this
 * activity and the tag "opz". Both tasks run their HTTP POST in doInBackground and touch views
 * only in the UI-thread callbacks.
 */
package com.landator.ffb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class OpzioniActivity extends GetActivity {
  private CheckBox opzMess;
  private String username = null;
  private String password = null;
  private String gid = null;
  private String uid = null;
  private EditText user, pass;
  private Button button;
  private Context ctx;
  /**
   * Static builder, rebuilt in every onCreate with the current activity and the fixed title.
   * LoginTask sets its message just before create(), so each alert shows the latest failure.
   */
  private static AlertDialog.Builder MyAlert;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.opzioni);

    Typeface btnFont = Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");
    TextView titolo = (TextView) findViewById(R.id.titolo);
    titolo.setTypeface(btnFont);

    MyAlert = new AlertDialog.Builder(this);
    MyAlert.setTitle("Errore");

    ActionBar ab = getSupportActionBar();
    ab.setHomeButtonEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);

    // Kept so the anonymous click listener below can pass the activity itself, not the listener,
    // to Get1PageTask.
    ctx = this;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reads the same private "usern" file that LoginTask writes, so values saved by a login appear
    // on the next resume. Missing keys fall back to "".
    SharedPreferences settings = getSharedPreferences("usern", MODE_PRIVATE);
    String saved_username = settings.getString("usern", "");
    String saved_password = settings.getString("passw", "");
    gid = settings.getString("gid", "");
    uid = settings.getString("id", "");

    // With no stored id, registration is requested and the current id is read back. That value is
    // kept only in the field and is not written to the preferences here.
    if (gid.equals("")) {
      GCMRegistrar.register(this, MyVar.SENDER_ID);
      gid = GCMRegistrar.getRegistrationId(this);
    }
    // Only a non-empty id turns the status label green. Otherwise the label keeps the text from
    // the layout.
    if (!gid.equals("")) {
      TextView server_google = (TextView) findViewById(R.id.textView222);
      server_google.setText("Server Google Raggiungibile");
      server_google.setTextColor(Color.GREEN);
    }

    // Views are looked up and listeners attached again on every resume, replacing the ones set on
    // the previous resume.
    button = (Button) findViewById(R.id.button1);
    final Button button2 = (Button) findViewById(R.id.privato_ok);
    final Button button3 = (Button) findViewById(R.id.privato_voti);
    opzMess = (CheckBox) findViewById(R.id.opzMess);
    user = (EditText) findViewById(R.id.user);
    pass = (EditText) findViewById(R.id.pass);

    user.setText(saved_username);
    pass.setText(saved_password);
    user.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    pass.setImeOptions(EditorInfo.IME_ACTION_GO);

    // The private panel is shown only when the stored id is exactly "2", the same rule LoginTask
    // applies after a login.
    LinearLayout privato = (LinearLayout) findViewById(R.id.privato);
    if (uid.equals("2"))
      privato.setVisibility(View.VISIBLE);
    else
      privato.setVisibility(View.GONE);

    // The fields are read at click time, so edits made after resume are sent. gid is whatever
    // onResume last obtained and may be "".
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        username = user.getText().toString();
        password = pass.getText().toString();

        LoginTask login = new LoginTask();
        login.execute(username, password, gid);
      }
    });

    // Title and body are joined with "@-@" into one string. For example, "Hi" and "All" become
    // "Hi@-@All", which is sent as the single mx parameter.
    button2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String title = ((EditText) findViewById(R.id.privato1)).getText().toString();
        String mexag = ((EditText) findViewById(R.id.privato2)).getText().toString();

        SendMessTask send_task = new SendMessTask();
        send_task.execute(title + "@-@" + mexag);
      }
    });

    button3.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Get1PageTask voti_task = new Get1PageTask(ctx, "opz");
        voti_task.execute("www.league.example/voti_cron.php");
      }
    });

    // The message option is hidden while nobody is logged in. Otherwise it shows the saved choice,
    // which defaults to true.
    if (saved_username.equals(""))
      opzMess.setVisibility(View.GONE);
    else {
      boolean opzione = true;
      // getBoolean throws ClassCastException if the key holds a value of another type. The catch
      // keeps the default true in that case.
      try {
        opzione = settings.getBoolean("opzMess", true);
      } catch (Exception e) {
      }
      opzMess.setChecked(opzione);
    }

    // Attached after setChecked, so restoring the saved state on the first resume writes nothing.
    // Every later change is committed at once.
    opzMess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView,
          boolean isChecked) {
        SharedPreferences settings = getSharedPreferences("usern", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (isChecked)
          editor.putBoolean("opzMess", true);
        else
          editor.putBoolean("opzMess", false);
        editor.commit();
      }

    });

  }

  // metodo per prelevare il NOME REALE dall'ID
  public String get_real_name(int id) {
    // Any id without a case keeps the default "Anonimo??", including 0, 1, 11 to 14 and anything
    // above 16. LoginTask calls this only with the positive id the server returned.
    String nome = "Anonimo??";
    switch (id) {
    case 2:
      nome = "Aldo";
      break;
    case 3:
      nome = "Bruno";
      break;
    case 4:
      nome = "Carlo";
      break;
    case 5:
      nome = "Dario";
      break;
    case 6:
      nome = "Enzo";
      break;
    case 8:
      nome = "Guido";
      break;
    case 9:
      nome = "Ivo";
      break;
    case 7:
      nome = "Franco";
      break;
    case 10:
      nome = "Lino";
      break;
    case 15:
      nome = "Nino";
      break;
    case 16:
      nome = "Oreste";
      break;
    }
    return nome;
  }

  // Metodo per l'aggiornamento del tasto back della barra di Android
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Up in the action bar restarts the main activity with CLEAR_TOP, which removes the activities
    // above it in the task, and then finishes this one. Other items go to the superclass.
    switch (item.getItemId()) {
    case android.R.id.home:
      Intent i = new Intent(this, FantaFriendsBaianoActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      finish();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Replaces the risultato_html text with the given string as is, without any parsing.
   */
  public void aggiorna_ui(String page) {
    TextView ris = (TextView) findViewById(R.id.risultato_html);
    ris.setText(page);
  }

  /**
   * Sends one private message from a single argument and reports the server's reply.
   */
  public class SendMessTask extends AsyncTask<String, String, String> {
    ProgressDialog pd = null;

    @Override
    public void onPreExecute() {
      // The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it while
      // the post runs. onPostExecute always dismisses it.
      pd = ProgressDialog.show(OpzioniActivity.this, "Invio shout", "Connessione...", true, false);
    }

    protected String doInBackground(String... args) {
      String responseBody = "";
      HttpClient httpclient = null;
      try {
        publishProgress("Invio messaggio al server...");

        httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://www.league.example/mobile_mess.php");

        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        // Only args[0] is sent; any further arguments are ignored.
        nameValuePairs.add(new BasicNameValuePair("mx", args[0]));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Execute HTTP Post Request
        HttpResponse response = httpclient.execute(httppost);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // A status other than 200 leaves responseBody as "". onPostExecute treats that as a
        // failure, just as it treats an exception.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          response.getEntity().writeTo(os);
          responseBody = os.toString();
          os.close();
        }

      } catch (Exception e) {
        Log.e("Opzioni", "Error : " + e.toString());
      } finally {
        // When HttpClient instance is no longer needed,
        // shut down the connection manager to ensure
        // immediate deallocation of all system resources
        if (httpclient != null)
          httpclient.getConnectionManager().shutdown();
        // This runs in finally, so the message appears whether or not the post succeeded. The
        // outcome is decided only in onPostExecute.
        publishProgress("Messaggio inviato");
      }
      return responseBody;
    }

    protected void onProgressUpdate(String... progress) {
      pd.setMessage(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
      pd.dismiss();
      // An empty reply or "0" means failure. Any other reply clears both fields and is shown as
      // received; for example, a reply of "1" is shown as "1".
      if (!result.equals("") && !result.equals("0")) {

        ((EditText) findViewById(R.id.privato1)).setText("");
        ((EditText) findViewById(R.id.privato2)).setText("");
        toast(result);
      } else
        toast("Messaggio NON inviato!");
    }
  }

  /**
   * Checks credentials. The arguments are the username, the password and the push id, in that
   * order.
   */
  public class LoginTask extends AsyncTask<String, String, String> {

    private String task_username;
    private String task_password;

    public ProgressDialog pd = null;

    @Override
    public void onPreExecute() {
      // The copies are reset here on the UI thread and filled in doInBackground. This way
      // onPostExecute saves exactly the credentials that were sent, even if the fields change
      // meanwhile.
      pd = ProgressDialog.show(OpzioniActivity.this, "Convalida dati", "Connessione...", true, false);

      // Prepare Strings
      task_username = "";
      task_password = "";
    }

    protected String doInBackground(String... args) {

      // Fetch the page
      String responseBody = "";
      HttpClient httpclient = null;
      try {
        publishProgress("Contattando il server...");

        task_username = args[0];
        task_password = args[1];

        httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://www.league.example/mobile_validation.php");

        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("userx", task_username));
        nameValuePairs.add(new BasicNameValuePair("pass", task_password));
        nameValuePairs.add(new BasicNameValuePair("gid", args[2]));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Execute HTTP Post Request
        HttpResponse response = httpclient.execute(httppost);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Three kinds of result reach onPostExecute: the body on status 200, "-1" on any other
        // status, and "" when an exception is thrown.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          response.getEntity().writeTo(os);
          responseBody = os.toString();
          os.close();
        } else
          return "-1"; // Arriviamo qui solo se lo stato della risposta del server non è 200

      } catch (Exception e) {
        Log.e("Opzioni", "Error : " + e.toString());
      } finally {
        // When HttpClient instance is no longer needed,
        // shut down the connection manager to ensure
        // immediate deallocation of all system resources
        if (httpclient != null)
          httpclient.getConnectionManager().shutdown();
        // The finally block also runs on the early "-1" return, so the connection manager is shut
        // down whenever a client was created.
        publishProgress("Comunicazione effettuata");
      }
      return responseBody;
    }

    // This is called each time you call publishProgress()
    protected void onProgressUpdate(String... progress) {
      pd.setMessage(progress[0]);
    }

    // This is called when doInBackground() is finished
    @Override
    protected void onPostExecute(String result) {

      // Dismiss the progress dialog
      pd.dismiss();
      // vote holds the reply as a number. An empty reply gives 0 and a non-numeric one gives -1;
      // for example, "7" gives 7, "abc" gives -1 and "-1" stays -1.
      int vote;

      // Check if login was successfuly done
      if (!result.equals("")) {
        try {
          vote = Integer.valueOf(result);
        } catch (NumberFormatException e) {
          vote = -1;
        }
      } else
        vote = 0;

      // An empty reply, which comes only from an exception, shows a toast and leaves the stored
      // login unchanged.
      if (result.equals("")) {
        toast("Login NON effettuato!");
      } else {
        SharedPreferences settings = getSharedPreferences("usern", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A positive id saves the sent credentials and the id as text, reveals the message option,
        // and shows the private panel only for id 2.
        if (vote > 0) {
          editor.putString("usern", task_username);
          editor.putString("passw", task_password);
          editor.putString("id", "" + vote);
          editor.commit();

          opzMess.setVisibility(View.VISIBLE);

          LinearLayout privato = (LinearLayout) findViewById(R.id.privato);

          if (vote == 2)
            privato.setVisibility(View.VISIBLE);
          else
            privato.setVisibility(View.GONE);

          toast("Credenziali acquisite! Ciao " + get_real_name(vote));
        } else {
          // A zero or negative id wipes the stored login and turns the message option off. Zero
          // means the credentials were rejected; any negative value means a communication problem.
          editor.putString("usern", "");
          editor.putString("passw", "");
          editor.putString("id", "");
          editor.putBoolean("opzMess", false);
          editor.commit();

          if (vote == 0)
            MyAlert.setMessage("Hai inserito delle credenziali non corrette. Per piacere riprova!");
          else
            MyAlert.setMessage("L'applicazione non riesce a comunicare con il server. Ci dispiace per l'incoveniente!");
          LinearLayout privato = (LinearLayout) findViewById(R.id.privato);
          privato.setVisibility(View.GONE);
          AlertDialog alert = MyAlert.create();
          alert.show();
        }
      }

    }
  }
}
