/*
 * Shows a shoutbox: messages fetched from a server, cached in shared preferences and rendered as
 * HTML in a WebView. onCreate paints the cached copy at once. onResume then starts a GetPageTask,
 * which downloads a tab-separated page, stores each piece under keys mess1 to mess10 with a
 * timestamp, and repaints. Sending goes through invia_shout and SendMessTask, which posts the text
 * and, on a reply that is neither empty nor "0", starts another GetPageTask. The static refresh
 * flag is shared by the task callbacks and onCreateOptionsMenu, so the refresh menu item is hidden
 * while a download runs.
 */
package com.landator.ffb;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.SimpleStringSplitter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ShoutActivity extends SherlockActivity {
	/**
	 * Lets the inner tasks call supportInvalidateOptionsMenu; it is set in onCreate, before any
	 * task can be started.
	 */
	private SherlockActivity thisapp;
	/**
	 * Static, so it is shared by every instance of this activity and survives recreation; true
	 * means no download is running and the refresh item is shown.
	 */
	private static boolean refresh = true;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisapp = this;
        // Must come before setContentView, or the window rejects it; it enables the title-bar
        // spinner that the tasks toggle through setProgressBarIndeterminateVisibility.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.shout);
        
        Typeface btnFont = Typeface.createFromAsset(getAssets(), "arkitech_light.ttf");
        
        TextView titolo = (TextView)findViewById(R.id.titolo);
        titolo.setTypeface(btnFont);
        
		final ActionBar ab = getSupportActionBar();	
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		
		// Recupero la stringa dei messaggi in memoria
		SharedPreferences settings = getSharedPreferences("shoutbox", MODE_PRIVATE);
		
    	// "N.D." is shown until a download has succeeded at least once.
    	String data = settings.getString("update", "N.D.");
    	
    	// Rebuilds the tab-separated page from the ten cached slots, reading missing keys as
    	// empty; with nothing cached the result is ten tabs, which trim reduces to "", selecting
    	// the splash branch.
    	String page = ( 
    					settings.getString("mess1", "") + "\t" +
    					settings.getString("mess2", "") + "\t" +
    					settings.getString("mess3", "") + "\t" +
    					settings.getString("mess4", "") + "\t" +
    					settings.getString("mess5", "") + "\t" +
    					settings.getString("mess6", "") + "\t" +
    					settings.getString("mess7", "") + "\t" +
    					settings.getString("mess8", "") + "\t" +
    					settings.getString("mess9", "") + "\t" +
    					settings.getString("mess10", "") + "\t").trim();
    	
    	if (!page.equals("")) {
    		aggiorna_ui(page, data);
    		
    	} else {
    		// The splash text is followed by nine "-" pieces, so it renders as a message followed
    		// by rules, shaped like the ten-slot page.
    		String splash = "<center><br><br><br>Devi essere collegato per vedere i messaggi.</center>\t-\t-\t-\t-\t-\t-\t-\t-\t-\t";
    		aggiorna_ui(splash, "N.D.");
    	}
	}

	
	public void onResume() {
		super.onResume();
		
		Button inviabutton = (Button)findViewById(R.id.inviash);
		
		// The listener is set in onResume, so it is attached again on every resume; a send is
		// attempted only when MyVar.isConnected returns true.
		inviabutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (MyVar.isConnected(getApplicationContext())) {
					invia_shout();
				} else {
					toast ("Non sei connesso!");
				}
		
			}
		});
		
		// Every resume downloads when connected, so coming back to this screen always refreshes
		// the list.
		if (MyVar.isConnected(getApplicationContext())) {
			GetPageTask task = new GetPageTask();
			task.execute("shout");
		} else {
			toast("Impossibile aggiornare!");
		}
		
		// The input and send button are only ever made visible here, never hidden, so when the
		// stored id is 1 or less they keep the visibility the layout gives them.
		if (controllo_uid()) {
			Button invia = (Button)findViewById(R.id.inviash);
			invia.setVisibility(View.VISIBLE);
			EditText testo = (EditText)findViewById(R.id.mess);
			testo.setVisibility(View.VISIBLE);
		}
		
		// Cancello le notifiche
		NotificationManager mNotificationManager = 
	    		(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any notifications with these two IDs on each resume; cancelling an ID with
		// nothing posted has no effect.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(87);
			mNotificationManager.cancel(547);
		}
	}
	
	
	/**
	 * Splits the page on tabs and joins the pieces with a line break and a horizontal rule, with
	 * no separator before the first piece; "a\tb\tc" becomes a, rule, b, rule, c, and an empty
	 * middle piece still adds its own rule.
	 */
	private void aggiorna_ui(String page, String data) {
    	int mess=R.id.mess_shout;

    	// Splitto la stringa passata dal server per separare i vari messaggi
    	TextUtils.StringSplitter splitter = new SimpleStringSplitter('\t');
    	splitter.setString(page);
		
    	// Compongo l'html
    	String pagina = "";
    	boolean flag = false; // Già inserito il primo valore?
    	for (String pzz : splitter) {
    		try {
    			if (!flag) {
    	    		pagina = pagina.concat(pzz);
        			flag = true;
        		} else {
        	    	pagina = pagina.concat("<br>\n" +
        	    						   "	<hr>\n" +
        	    						   		pzz);
        		}
    		} catch (NullPointerException e) {
    			break;
    		}
    		
    	}
    	
    	// Inserisco l'html in mess_shout
    	WebView wb;
    	String html;
		wb = (WebView)findViewById(mess);
		
		// Abilito la visualizzazione delle icone native di android
		html = "<html><body bgcolor='#00a429'>"+pagina +"</body></html>";
		// The asset base URL lets relative references in the server HTML resolve to files bundled
		// in the app's assets folder.
		wb.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		// Rendo la pagina trasparente
		wb.setBackgroundColor(Color.TRANSPARENT);
		
		// Aggiorno l'ultimo aggiornamento
		TextView update1 = (TextView)findViewById(R.id.aggiornamento);
		// data is either the stored timestamp or "N.D.", so this line also shows when nothing has
		// been downloaded yet.
		update1.setText("\nUltimo aggiornamento: " + data);
		
		Log.d("ShoutBox", "ShoutBox aggiornamento delle " + data);
	}
	
	
	/**
	 * The text is trimmed first, so input that is empty or only spaces sends nothing and shows no
	 * toast.
	 */
	private void invia_shout() {		
		EditText text = (EditText)findViewById(R.id.mess);
		String mess = text.getText().toString();
		mess = mess.trim();
		
		
		
		if (mess.length()!=0) {
			SharedPreferences settings = getSharedPreferences("usern", MODE_PRIVATE);
			// A missing or non-numeric id leaves id at 0; the payload is id, "@-@", then the text,
			// so id 5 with "ciao" sends "5@-@ciao".
			String idText = settings.getString("id", "0");
			int id=0;		    
			try {
				id = Integer.valueOf(idText);
			} catch (Exception e) { }
			
			Log.d("ShoutBox", "ShoutBox invio mess: " + mess);
						
			SendMessTask send_task = new SendMessTask();
			send_task.execute(id + "@-@" + mess);
		}
	}
	
	
    /**
     * Posts one message; the server's reply body decides in onPostExecute whether the send counts
     * as successful.
     */
    public class SendMessTask extends AsyncTask<String, String, String> {
		ProgressDialog pd = null;
    	
		@Override
		public void onPreExecute() {
			// An indeterminate dialog the user can't cancel; it stays up until onPostExecute
			// dismisses it.
			pd = ProgressDialog.show(ShoutActivity.this, "Invio shout", "Connessione...", true, false);
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = null;
			
			String page = "";
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
	        try {
	        	
	            // Progress published from the background thread arrives on the UI thread in
	            // onProgressUpdate, which rewrites the dialog text.
	            publishProgress("Invio messaggio al server...");
	            httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost("http://www.league-board.example/mobile_shout.php");

	            // Add your data
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("mx", params[0]));
	            // The whole payload goes as the single form field "mx".
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	            // Execute HTTP Post Request
	            HttpResponse response = httpclient.execute(httppost);

	        	// Only a 200 response has its body read; any other status returns "", and an
	        	// exception also leaves page as "", both of which onPostExecute treats as failure.
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        		
	        		response.getEntity().writeTo(out);
					page = out.toString();
					out.close();
					
					
	        	} else { return ""; }

			} catch (Exception e) {
				Log.e("ShoutBox", "Error : " + e.toString());
					
			} finally {	
				if (httpclient != null) {
				    httpclient.getConnectionManager().shutdown();
				}
				// Runs in every case, including the non-200 return, so the dialog briefly says
				// "Messaggio inviato" even on failure; the toast in onPostExecute reports the real
				// outcome.
				publishProgress("Messaggio inviato");
			}
    		
			return page;
		}
		

        protected void onProgressUpdate(String... strings) {
            pd.setMessage(strings[0]);
        }
        
        protected void onPostExecute(String page) {
        	pd.dismiss();
        	
        	// Any body other than "" or "0" counts as success; the input is cleared and the list
        	// reloaded so the new message appears.
        	if (!page.equals("") && !page.equals("0")) {
        		
        		EditText mess = (EditText)findViewById(R.id.mess);
        		mess.setText("");
        		
        		GetPageTask task = new GetPageTask();
    			task.execute("shout");
        		
        		toast ("Messaggio inviato correttamente!!");
        	} else {
        		toast ("Messaggio NON inviato!");
        	}
        }
         
	}
    
    
    
    /**
     * Downloads one page selected by the first argument; its callbacks keep the menu, the spinner,
     * the cache and the WebView in step.
     */
    public class GetPageTask extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			// Setting the flag before invalidating the menu makes onCreateOptionsMenu hide the
			// refresh item, and !refresh turns the spinner on.
			refresh = false;
			thisapp.supportInvalidateOptionsMenu();
			ShoutActivity.this.setProgressBarIndeterminateVisibility(!refresh);
		}
    	
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = null;
	        ResponseHandler<String> responseHandler = null;
			String page = "";
				
	        try {
	        	String charset = "UTF-8";
				
				String arg = params[0];
	        	// Every call in this activity passes "shout", which has no '&', so the else branch
	        	// builds the query "page=shout".
	        	String[] pzz = arg.split("&");
			
	        	String query;
	        	
				// Aggiungo i nuclei necessari per avere la pagina relativa al 
				// contenuto richiesto
				if (pzz.length>1) {
					query = "page=" + params;
				} else {
					query = 	URLEncoder.encode("page", charset) 	+ "=" +
						 		URLEncoder.encode(params[0], charset);
				}
				
				// The multi-argument URI constructor quotes any illegal characters in the query.
				URI uri = new URI("http", null, "www.league-board.example", -1, "/mobile_pages.php", query, null);
				HttpUriRequest get = new HttpGet(uri);
	
				
	            httpclient = new DefaultHttpClient();
	            // Crea il responseHandler richiesto da execute()
	            responseHandler = new ResponseHandler<String>() {
	                public String handleResponse(final HttpResponse response)
	                  throws HttpResponseException, IOException {
	                  StatusLine statusLine = response.getStatusLine();
	                  // Any status of 300 or above throws; the catch below logs it and page stays
	                  // "".
	                  if (statusLine.getStatusCode() >= 300) {
	                    throw new HttpResponseException(statusLine.getStatusCode(),
	                    		statusLine.getReasonPhrase());
	                  }
	         
	                  HttpEntity entity = response.getEntity();
	                  return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	                }
	            };
	          page = httpclient.execute(get, responseHandler);

			} catch (Exception e) {
				Log.e("ShoutBox", "Error : " + e.toString());
				
			} finally {
				// The connection manager is shut down whether the request succeeded or threw,
				// because each call creates its own client.
				if (httpclient != null) {
				    httpclient.getConnectionManager().shutdown();
				}
			}
			
			return page;
		}
	
	
        protected void onPostExecute(String page) {
        	// The flag is restored before the result is checked, so the refresh item comes back
        	// and the spinner stops even when the download fails.
        	refresh = true;
			thisapp.supportInvalidateOptionsMenu();
			ShoutActivity.this.setProgressBarIndeterminateVisibility(!refresh);
			
        	if (!page.equals("")) {
        		
            	SharedPreferences settings = getSharedPreferences("shoutbox", MODE_PRIVATE);
            	SharedPreferences.Editor editor = settings.edit();
            	
            	// Preparo la stringa per la data e ora di aggiornamento
            	Calendar cal = new GregorianCalendar();
            	// Builds a timestamp like "15:05 del 07/03/24": minute, day and month get a
            	// leading zero below 10, the hour does not, and subtracting 2000 leaves two digits
            	// for years 2000 to 2099.
            	int giorno = cal.get(Calendar.DAY_OF_MONTH);
            	int mese= cal.get(Calendar.MONTH) + 1;
            	int anno = cal.get(Calendar.YEAR) - 2000;
            	int ore = cal.get(Calendar.HOUR);
            	// Calendar.HOUR runs 0 to 11, so PM adds 12: 3 PM gives 15, noon gives 12,
            	// midnight stays 0.
            	if (cal.get(Calendar.AM_PM) != Calendar.AM) {
            		ore += 12;
            	}
            	int minuti = cal.get(Calendar.MINUTE);
            	
            	String mincor;
            	if (minuti<=9) {
            		mincor = "0";
            	} else {
            		mincor = "";
            	}
            	String giocor;
            	if (giorno<=9) {
            		giocor = "0";
            	} else {
            		giocor = "";
            	}
            	String mescor;
            	if (mese<=9) {
            		mescor = "0";
            	} else {
            		mescor = "";
            	}
            	
        		String data = ore+":"+mincor+minuti+" del "+giocor+giorno+"/"+mescor+mese+"/"+anno;
        		editor.putString("update", data);
        		
        		
        		// Preparo il messaggio e lo salvo in memoria
        		// Splitto la stringa passata dal server per separare i vari messaggi
            	TextUtils.StringSplitter splitter = new SimpleStringSplitter('\t');
            	splitter.setString(page);
        		// Each piece goes to mess1, mess2 and so on by position; an empty piece removes
        		// its key, so slot numbers stay aligned with positions in the page.
        		int i = 1;
        		for (String pzz : splitter) {
        			if (!pzz.equals("")) {
        				editor.putString("mess"+i, pzz);
        			} else
        				editor.remove("mess"+i);
        			i++;
        		}
        		// Clears the slots a shorter page didn't reach, so a page with three pieces
        		// doesn't leave mess4 to mess10 from an older, longer one; a page with more than
        		// ten pieces writes slots that onCreate never reads.
        		for (; i <= 10; i++) editor.remove("mess"+i);
        		
        		// The cache is committed before repainting, so the next onCreate sees the same
        		// page that is about to be shown.
        		editor.commit();
        		aggiorna_ui(page, data);
	            
	            toast ("Dati aggiornati!");
        	} else {
        		toast ("Dati NON aggiornati!");
        	}
        }
        
        
        /**
         * Renders exactly as the activity's aggiorna_ui does; findViewById here resolves against
         * the enclosing activity.
         */
        private void aggiorna_ui(String page, String data) {
        	int mess=R.id.mess_shout;

        	// Splitto la stringa passata dal server per separare i vari messaggi
        	TextUtils.StringSplitter splitter = new SimpleStringSplitter('\t');
        	splitter.setString(page);
    		
        	// Compongo l'html
        	String pagina = "";
        	boolean flag = false; // Già inserito il primo valore?
        	for (String pzz : splitter) {
        		try {
        			if (!flag) {
        	    		pagina = pagina.concat(pzz);
	        			flag = true;
	        		} else {
	        	    	pagina = pagina.concat("<br>\n" +
	        	    						   "	<hr>\n" +
	        	    						   		pzz);
	        		}
        		} catch (NullPointerException e) {
        			break;
        		}
        		
        	}
        	
        	// Inserisco l'html in mess_shout
			WebView wb;
			String html;
    		wb = (WebView)findViewById(mess);
    		
    		// Abilito la visualizzazione delle icone native di android
    		html = "<html><body bgcolor='#00a429'>"+pagina +"</body></html>";
    		wb.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    		// Rendo la pagina trasparente
    		wb.setBackgroundColor(Color.TRANSPARENT);
    		
    		// Aggiorno l'ultimo aggiornamento
			TextView update1 = (TextView)findViewById(R.id.aggiornamento);
			update1.setText("\nUltimo aggiornamento: " + data);
			
			Log.d("ShoutBox", "ShoutBox aggiornamento delle " + data);
    	}
    }
    
 

	private boolean controllo_uid() {
		SharedPreferences settings = getSharedPreferences("usern", MODE_PRIVATE);
		String idText = settings.getString("id", "0");
		
		// Controllo il livello dell'utente: true solo se è maggiore di 1 (utente)
		int id=0;		    
		try {
			id = Integer.valueOf(idText);
		} catch (Exception e) { }
		
		// Only a stored id greater than 1 returns true; a missing id, "0" or a non-numeric value
		// all give 0 and return false.
		if (id <= 1) {
			return false;
		} else {
			return true;
		}
		
	}

    
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu2, menu);
        // Reads the shared flag, so each invalidate from a task rebuilds the menu with the refresh
        // item hidden during a download and shown afterwards.
        menu.findItem(R.id.aggiorna).setVisible(refresh);
        return true;
    }
    
    
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
        switch (item.getItemId()) {
        case android.R.id.home:	
        	i = new Intent(this, FantaFriendsBaianoActivity.class);
        	// CLEAR_TOP returns to an existing FantaFriendsBaianoActivity in the back stack
        	// instead of adding a new one, and finish removes this screen.
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(i);
        	finish();
        	return true;
        case R.id.options:
        	i = new Intent(this, OpzioniActivity.class);
        	startActivity(i);
        	return true;
        case R.id.exit:
        	toast ("Alla prossima!");
        	finish();
        	return true;
        // The item is hidden while a download runs, so it can't be chosen mid-download; a download
        // started from onResume still counts.
        case R.id.aggiorna:
    		GetPageTask task = new GetPageTask();
			task.execute("shout");
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void toast(String s) {
        // Concatenating with "" turns a null argument into the text "null" instead of passing null
        // to makeText.
        Toast.makeText(this, ""+s, Toast.LENGTH_SHORT).show();
    }
}
