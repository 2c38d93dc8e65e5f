/*
 * Lets a logged-in user pick and send a fantasy football lineup for the current matchday. onResume
 * reads the round times and the roster from shared preferences and works out the open round. It
 * closes the screen when the device is offline, the user is not logged in or no round is open;
 * otherwise it fills the spinners and wires three handlers. A scheme button sets the shared static
 * dif/cen/att counts and hides the extra spinners. The download button asks the server for a saved
 * lineup, which aggiorna_ui applies to the spinners, and the send button encodes the choices and
 * posts them through SendFormTask.
 */
package com.landator.ffb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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

public class SchieraActivity extends GetActivity {
	/**
	 * Round boundaries in seconds since the epoch, read from the "giornate" preferences: index i
	 * holds the time at which round i closes. Index 0 is fixed at 0, so round 1 has no lower
	 * bound.
	 */
	private long[] giorn;
	/**
	 * Number of rounds; determina_giornata returns 50, which is larger, when no round is open.
	 */
	private int giornate = 38;
	private Context ctx;
	private Spinner por1;
	private Spinner dif1;
	private Spinner dif2;
	private Spinner dif3;
	private Spinner dif4;
	private Spinner dif5;
	private Spinner cen1;
	private Spinner cen2;
	private Spinner cen3;
	private Spinner cen4;
	private Spinner cen5;
	private Spinner att1;
	private Spinner att2;
	private Spinner att3;
	private Spinner pan1;
	private Spinner pan2;
	private Spinner pan3;
	private Spinner pan4;
	private Spinner pan5;
	private Spinner pan6;
	private Spinner pan7;

	private Button but343;
	private Button but352;
	private Button but433;
	private Button but442;
	private Button but451;
	private Button but532;
	private Button but541;

	/**
	 * Outfield counts of the chosen scheme, written by the scheme buttons and read when the lineup
	 * is encoded. Being static, they outlive this activity instance, and they stay 0 until a
	 * scheme is picked.
	 */
	private static int dif=0;
	private static int cen=0;
	private static int att=0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schiera);
		ctx=this;
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilt on every resume, so changes to the stored times are picked up; a missing key
		// reads as 0.
		giorn=new long[giornate+1];
		giorn[0]=0;
		SharedPreferences sha_giornate=getSharedPreferences("giornate",MODE_PRIVATE);
		for(int i=1;i<=giornate;i++)
		{
			giorn[i]=sha_giornate.getLong("g"+i,0);
		}
		// Must follow the loop above, because determina_giornata reads giorn.
		int giornata=determina_giornata();
		Log.d("Schiera", "Schiera Formazione giornata "+giornata);
		((Button) findViewById(R.id.scaricaform)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.formazione)).setVisibility(View.GONE); 
		((LinearLayout) findViewById(R.id.schemi3)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.schemi4)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.schemi5)).setVisibility(View.VISIBLE);
		associa_button_spin();
		// The scheme handler only hides spinners, so each resume shows them all again and restarts
		// from the scheme choice with every slot visible.
		dif5.setVisibility(View.VISIBLE);
		dif4.setVisibility(View.VISIBLE);
		cen5.setVisibility(View.VISIBLE);
		cen4.setVisibility(View.VISIBLE);
		att3.setVisibility(View.VISIBLE);
		att2.setVisibility(View.VISIBLE);
		SharedPreferences settings=getSharedPreferences("usern",MODE_PRIVATE);
		int user_id=0;
		try { 
			// An empty or non-numeric id throws NumberFormatException and leaves 0, which the
			// check below treats as not logged in; an id of 1 is rejected too.
			user_id=Integer.valueOf(settings.getString("id", ""));
		} catch (Exception e1) {}
		if(!MyVar.isConnected(ctx))
		{
			MyVar.alert("Errore", "Spiacente, ma devi essere collegato alla rete per schierare la formazione!", ctx);
			finish();
		}
		else if(user_id<=1)
		{
			MyVar.alert("Errore", "Spiacente, ma devi essere loggato per schierare la formazione!",ctx);
			finish();
		}
		else if(giornata>giornate)
		{
			MyVar.alert("Errore", "Spiacente, tempo scaduto!",ctx);
			finish();
		}
		// finish() does not stop this method, so without this return it would go on to index
		// img_squadre_rose with an invalid id and wire up a screen that is closing.
		if(isFinishing()) return;
		((TextView) findViewById(R.id.tvschieragiorn)).setText("Giornata "+(giornata));
		((ImageView) findViewById(R.id.sch1)).setImageResource(MyVar.img_squadre_rose[user_id]);
		popola_spin();
		View.OnClickListener gestore=new View.OnClickListener()
		{
			public void onClick(View v) {
				int bot_id=v.getId();
				switch(bot_id)
				{

				case R.id.sch343: dif=3; cen=4; break;
				case R.id.sch352: dif=3; cen=5; break;
				case R.id.sch433: dif=4; cen=3; break;
				case R.id.sch442: dif=4; cen=4; break;
				case R.id.sch451: dif=4; cen=5; break;
				case R.id.sch541: dif=5; cen=4; break;
				case R.id.sch532: dif=5; cen=3; break;
				default: break;
				}
				// Ten outfield players in total, e.g. 5-3 gives 10-5-3=2. A view id not in the
				// switch keeps the previous dif and cen.
				att=10-dif-cen;
				LinearLayout ll=(LinearLayout) findViewById(R.id.schemi3);
				// Once the three scheme rows are hidden, a scheme can be chosen only once per
				// resume.
				ll.setVisibility(View.GONE);
				LinearLayout ll1=(LinearLayout) findViewById(R.id.schemi4);
				ll1.setVisibility(View.GONE);
				LinearLayout ll2=(LinearLayout) findViewById(R.id.schemi5);
				ll2.setVisibility(View.GONE);
				((TextView) findViewById(R.id.schemascelto)).setText("Schema scelto: "+dif+"-"+cen+"-"+att);
				((LinearLayout) findViewById(R.id.formazione)).setVisibility(View.VISIBLE); 
				// Spinners beyond the scheme's counts are hidden, e.g. 3-5-2 hides dif4, dif5 and
				// att3.
				if(dif==4)
				{
					((Spinner) findViewById(R.id.dif5)).setVisibility(View.GONE);
				}
				else if(dif==3)
				{
					((Spinner) findViewById(R.id.dif5)).setVisibility(View.GONE);
					((Spinner) findViewById(R.id.dif4)).setVisibility(View.GONE);
				}
				if(cen==4)
					((Spinner) findViewById(R.id.cen5)).setVisibility(View.GONE);
				else if(cen==3)
				{
					((Spinner) findViewById(R.id.cen5)).setVisibility(View.GONE);
					((Spinner) findViewById(R.id.cen4)).setVisibility(View.GONE);
				}
				if(att==2)
					((Spinner) findViewById(R.id.att3)).setVisibility(View.GONE);
				else if(att==1)
				{
					((Spinner) findViewById(R.id.att3)).setVisibility(View.GONE);
					((Spinner) findViewById(R.id.att2)).setVisibility(View.GONE);
				}
			}
		};
		but343.setOnClickListener(gestore);
		but352.setOnClickListener(gestore);
		but433.setOnClickListener(gestore);
		but442.setOnClickListener(gestore);
		but451.setOnClickListener(gestore);
		but532.setOnClickListener(gestore);
		but541.setOnClickListener(gestore);
		((Button) findViewById(R.id.scaricaform)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
	 
				SharedPreferences settings=getSharedPreferences("usern",MODE_PRIVATE);
				int user_id=0;
				try { 
					user_id=Integer.valueOf(settings.getString("id", ""));
				} catch (Exception e) {}
				// Asks for the stored lineup with the query "form&sid=<id>". The id is read again
				// here because the listener runs later than onResume.
				GetPageTask task=new GetPageTask(ctx,"schie",app_vers);
				task.execute("form&sid="+user_id);
			}
		});
		Button inviobut=(Button) findViewById(R.id.inviaform);
		inviobut.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences sharedPreferences=getSharedPreferences("usern",MODE_PRIVATE);	
				int uid=0;
				try { 
					// Same id parsing as in onResume; nothing is sent when the id is 1 or less.
					uid=Integer.valueOf(sharedPreferences.getString("id", "0"));
				} catch (Exception e) {}
				if(uid>1)
				{
					String formaz=uid+"@"+dif+"-"+cen+"-"+att+"@";
					// The order matters: goalkeeper, five defender slots, five midfielder slots,
					// three attacker slots, then seven bench slots, matching the index ranges
					// tested below.
					Spinner pezzi[]={por1,dif1,dif2,dif3,dif4,dif5,cen1,cen2,cen3,cen4,cen5,att1,att2,att3,pan1,pan2,pan3,pan4,pan5,pan6,pan7};
					int gioc[]=new int[18];
					int j=0;
					// j packs the starters into gioc[0..10], since each role group copies only its
					// first dif, cen or att spinners. For 4-4-2, por1 and dif1-dif4 go to 0-4,
					// cen1-cen4 to 5-8 and att1-att2 to 9-10. The bench pezzi[14..20] always lands
					// in gioc[11..17] through i-3.
					for(int i=0;i<21;i++)
					{
						if(i<6)
						{
							if(j<dif+1)
							{
								// Spinner positions are stored, not names: a starter's position
								// indexes its role list, a bench position indexes the 25-slot list
								// built in popola_spin.
								gioc[j]=pezzi[i].getSelectedItemPosition();
								j++;
							}
						}
						else if(i<11)
						{
							if(j<dif+cen+1)
							{
								gioc[j]=pezzi[i].getSelectedItemPosition();
								j++;
							}
						}
						else if(i<14)
						{
							if(j<dif+cen+att+1)
							{
								gioc[j]=pezzi[i].getSelectedItemPosition();
								j++;
							}
						}
						else
						{
							gioc[i-3]=pezzi[i].getSelectedItemPosition();
						}
					}
					// The result is "<uid>@<d>-<c>-<a>@" followed by 18 positions, each ending in
					// '-', so the string ends with a dash.
					for(int i=0;i<18;i++)
					{
						formaz=formaz.concat(gioc[i]+"-");
					}
					SendFormTask task=new SendFormTask();
					task.execute(formaz);
				}
			}
		});
	}

	/**
	 * Posts the encoded lineup off the UI thread and shows the server's answer as a toast; the
	 * dialog is created, updated and dismissed on the UI thread.
	 */
	public class SendFormTask extends AsyncTask<String, String, String> 
	{
		ProgressDialog pd = null;

		@Override
		public void onPreExecute() {
			// Indeterminate and not cancelable, so it stays until onPostExecute dismisses it.
			pd = ProgressDialog.show(SchieraActivity.this, "Invio formazione", "Connessione...", true, false);
		}

		@Override
		protected String doInBackground(String... params)
		{
			HttpClient client = null;
			String page="";
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			try
			{
				publishProgress("Invio formazione al server...");
				client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://www.league-portal.example/mobile_pages.php");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("page", "schie"));
				// Sent form-encoded as page=schie and form=<encoded lineup>.
				pairs.add(new BasicNameValuePair("form", params[0]));
				httppost.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse response = client.execute(httppost);
				// A non-200 status becomes "-1"; an exception leaves page empty, which
				// onPostExecute reports as not sent.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					response.getEntity().writeTo(out);
					page=out.toString();
					out.close();
				}
				else
				{
					page="-1";
				}
			}
			catch (Exception e)
			{
				Log.e("Schiera", "Error : " + e.toString());
			} 
			finally
			{
				if (client != null)
				{
					client.getConnectionManager().shutdown();
				}
				// Inside finally, so this message appears even when the request failed.
				publishProgress("Formazione inviata");
			}
			return page;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pd.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(String page) {
			pd.dismiss();
			// Reply codes: "" not sent, "0" not stored, "-1" server error or non-200 status, "-2"
			// deadline passed. Any other body counts as success.
			if(page.equals(""))
			{
				toast("Formazione NON inviata!");
			}
			else if(page.equals("0"))
			{
				toast("Spiacente, ma il database non ha registrato la tua formazione! Riprova!!");
			}
			else if(page.equals("-1"))
			{
				toast("Spiacente, errore sul server!");
			}
			else if(page.equals("-2"))
			{
				toast("Spiacente, ma sei fuori tempo massimo!");
			}
			else
			{
				toast("Formazione schierata!!");
			}
			// Vibrates for 300 ms after every outcome.
			Vibrator v = (Vibrator) SchieraActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		}

	}

	private int determina_giornata()
	{
		// Seconds, the same unit as the stored round times.
		long now=System.currentTimeMillis()/1000;
		for(int i=1;i<=giornate;i++)
		{
			// Returns the round whose half-open interval from giorn[i-1] up to giorn[i] contains
			// now. For example, giorn[1]=1000, giorn[2]=2000 and now=1500 give 2. If every stored
			// time is 0, no interval matches.
			if((now<giorn[i])&&(now>=giorn[i-1]))
				return i;
		}
		// 50 is larger than giornate, so onResume reports the time as up.
		return 50;
	}

	@Override
	public void aggiorna_ui(String page)
	{
		// Expects exactly 21 integers separated by '<'. Any other count leaves the spinners
		// unchanged, and a non-numeric field makes Integer.valueOf throw NumberFormatException,
		// which is not caught here.
		String[] pzz=page.split("<");
		int[] schr=new int[21];
		int l=pzz.length;
		if(l==21)
		{
			for(int j=0;j<21;j++)
			{
				schr[j]=Integer.valueOf(pzz[j]);
			}
			// Layout: scheme counts at 0-2, goalkeeper at 3, the other starters packed from 4 to
			// 13, bench at 14-20. pnt walks the packed starters: for 4-4-2, dif4 is at 7,
			// cen1-cen3 at 8-10, cen4 at 11 and att1-att2 at 12-13.
			int difsc=schr[0];
			int censc=schr[1];
			int attsc=schr[2];
			por1.setSelection(schr[3]);
			dif1.setSelection(schr[4]);
			dif2.setSelection(schr[5]);
			dif3.setSelection(schr[6]);
			int pnt=7;
			if(difsc==4)
			{
				dif4.setSelection(schr[pnt]);
				pnt++;
			}
			else if(difsc==5)
			{
				dif4.setSelection(schr[pnt]);
				pnt++;
				dif5.setSelection(schr[pnt]);
				pnt++;
			}
			cen1.setSelection(schr[pnt]);
			cen2.setSelection(schr[pnt+1]);
			cen3.setSelection(schr[pnt+2]);
			pnt=pnt+3;
			if(censc==4)
			{
				cen4.setSelection(schr[pnt]);
				pnt++;
			}
			else if(censc==5)
			{
				cen4.setSelection(schr[pnt]);
				pnt++;
				cen5.setSelection(schr[pnt]);
				pnt++;
			}
			// Only selections change here: the counts read from the reply are not copied into
			// dif/cen/att, and no spinner is hidden.
			att1.setSelection(schr[pnt]);
			if(attsc==2)
			{
				att2.setSelection(schr[pnt+1]);
			}
			else if(attsc==3)
			{
				att2.setSelection(schr[pnt+1]);
				att3.setSelection(schr[pnt+2]);
			}
			pan1.setSelection(schr[14]);
			pan2.setSelection(schr[15]);
			pan3.setSelection(schr[16]);
			pan4.setSelection(schr[17]);
			pan5.setSelection(schr[18]);
			pan6.setSelection(schr[19]);
			pan7.setSelection(schr[20]);
		}
	}
	
	@Override
	public void save_pref(String activity,String page)
	{
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		getSupportMenuInflater().inflate(R.menu.menu3,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.options:
			Intent intopzioni = new Intent(this, OpzioniActivity.class);
			startActivity(intopzioni);
			break;
		case R.id.exit:
			finish();
			break;
		// CLEAR_TOP brings an existing main activity forward and removes the activities above it;
		// finish then closes this screen.
		case android.R.id.home:
			Intent intent = new Intent(this, FantaFriendsBaianoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Must run before popola_spin and before any listener is attached, since both use these
	 * fields.
	 */
	private void associa_button_spin()
	{
		por1 = (Spinner) findViewById(R.id.gioc1);
		dif1 = (Spinner) findViewById(R.id.dif1);
		dif2 = (Spinner) findViewById(R.id.dif2);
		dif3 = (Spinner) findViewById(R.id.dif3);
		dif4 = (Spinner) findViewById(R.id.dif4);
		dif5 = (Spinner) findViewById(R.id.dif5);
		cen1 = (Spinner) findViewById(R.id.cen1);
		cen2 = (Spinner) findViewById(R.id.cen2);
		cen3 = (Spinner) findViewById(R.id.cen3);
		cen4 = (Spinner) findViewById(R.id.cen4);
		cen5 = (Spinner) findViewById(R.id.cen5);
		att1 = (Spinner) findViewById(R.id.att1);
		att2 = (Spinner) findViewById(R.id.att2);
		att3 = (Spinner) findViewById(R.id.att3);
		pan1 = (Spinner) findViewById(R.id.gioc12);
		pan2 = (Spinner) findViewById(R.id.gioc13);
		pan3 = (Spinner) findViewById(R.id.gioc14);
		pan4 = (Spinner) findViewById(R.id.gioc15);
		pan5 = (Spinner) findViewById(R.id.gioc16);
		pan6 = (Spinner) findViewById(R.id.gioc17);
		pan7 = (Spinner) findViewById(R.id.gioc18);
		but343 = (Button) findViewById(R.id.sch343);
		but352 = (Button) findViewById(R.id.sch352);
		but433 = (Button) findViewById(R.id.sch433);
		but442 = (Button) findViewById(R.id.sch442);
		but451 = (Button) findViewById(R.id.sch451);
		but532 = (Button) findViewById(R.id.sch532);
		but541 = (Button) findViewById(R.id.sch541);
	}

	public void popola_spin()
	{
		SharedPreferences settings=getSharedPreferences("rosa",MODE_PRIVATE);
		// Each role list is a "<br>"-separated string in the "rosa" preferences; an empty value
		// splits into a single empty entry.
		String port[]=settings.getString("port", "").split("<br>");
		String dife[]=settings.getString("dife", "").split("<br>");
		String cent[]=settings.getString("cent", "").split("<br>");
		String atta[]=settings.getString("atta", "").split("<br>");
		// Fixed slots for the bench list: goalkeepers 0-2, defenders 3-10, midfielders 11-18,
		// attackers 19-24, with "" for missing names. A bench position sent to the server indexes
		// this layout, e.g. 11 is the first midfielder.
		String tutti[]=new String[25];
		for(int i=0;i<25;i++)
		{
			if(i<3)
			{
				tutti[i]=i<port.length?port[i]:"";
			}
			else if(i<11)
			{
				tutti[i]=i-3<dife.length?dife[i-3]:"";
			}
			else if(i<19)
			{
				tutti[i]=i-11<cent.length?cent[i-11]:"";
			}
			else
			{
				tutti[i]=i-19<atta.length?atta[i-19]:"";
			}
		}
		// All spinners of one role share one adapter, so their positions index the same list.
		ArrayAdapter<String> adapter_por = new ArrayAdapter<String>(this, R.layout.myspinner, port);
		ArrayAdapter<String> adapter_dif = new ArrayAdapter<String>(this, R.layout.myspinner, dife);
		ArrayAdapter<String> adapter_cen = new ArrayAdapter<String>(this, R.layout.myspinner, cent);
		ArrayAdapter<String> adapter_att = new ArrayAdapter<String>(this, R.layout.myspinner, atta);
		ArrayAdapter<String> adapter_all = new ArrayAdapter<String>(this, R.layout.myspinner, tutti);
		por1.setAdapter(adapter_por);
		dif1.setAdapter(adapter_dif);
		dif2.setAdapter(adapter_dif);
		dif3.setAdapter(adapter_dif);
		dif4.setAdapter(adapter_dif);
		dif5.setAdapter(adapter_dif);
		cen1.setAdapter(adapter_cen);
		cen2.setAdapter(adapter_cen);
		cen3.setAdapter(adapter_cen);
		cen4.setAdapter(adapter_cen);
		cen5.setAdapter(adapter_cen);
		att1.setAdapter(adapter_att);
		att2.setAdapter(adapter_att);
		att3.setAdapter(adapter_att);
		pan1.setAdapter(adapter_all);
		pan2.setAdapter(adapter_all);
		pan3.setAdapter(adapter_all);
		pan4.setAdapter(adapter_all);
		pan5.setAdapter(adapter_all);
		pan6.setAdapter(adapter_all);
		pan7.setAdapter(adapter_all);
	}
}
