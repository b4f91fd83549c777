/*
 * Starts the app by checking the concert list's server date, loading the list and then opening the
 * tabbed screen. onCreate starts RequestTask, which sends a HEAD request for BASE_URL. Its
 * onPostExecute compares the Last-Modified date with the date AppCore keeps. It then either starts
 * DownloadTask, which saves the XML to external storage and then starts GetDataTask, or starts
 * GetDataTask directly. GetDataTask fills the fonts and colours held in AppCore and in static
 * fields of Events, parses each Rekord element into AppCore.EventsList and then opens
 * TabNavigation. The tasks run one after another, each started from the previous task's
 * onPostExecute on the UI thread.
 */
package com.seltatix.filharmonia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.filharmonia.utils.XMLfunctions;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FilharmoniarActivity extends Activity {
	/**
	 * Both the HEAD request in RequestTask and the download in DownloadTask use this address, so
	 * the date that is checked is the date of the file that is fetched.
	 */
	String BASE_URL = "http://fn.concerts.example/fn2013.xml";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... args)  {
                return null;
            }
        }.execute(new Void[] {null, null, null});
        // Starts the chain of tasks; TabNavigation is opened only from GetDataTask's
        // onPostExecute, after this chain has run.
        new RequestTask().execute(BASE_URL);
            
        }
    @Override
    protected void onStart() {
       super.onStart();
       // Paired with onEndSession in onStop, so the analytics session spans the time the activity
       // is visible.
       FlurryAgent.onStartSession(this, FlurryStatic.APPID);

    }
    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    /**
     * Streams the file at the given address to external storage. It returns either that address,
     * or "SD" when an IOException occurs, and onPostExecute picks the toast from that value.
     */
    class DownloadTask extends AsyncTask<String, String,String>{

		@Override
		protected String doInBackground(String... uri) {

			String s="SD";
            try{
                URL url = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();            
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                File SDCardRoot = Environment.getExternalStorageDirectory();
                // GetDataTask reads fn.xml from this same path, so the two must change together. The
                // list is written to fn.xml.tmp first and replaces fn.xml only once it is whole.
                File fileroot = new File(SDCardRoot, "/Android/data/com.seltatix.filharmonia/");
                if (!fileroot.exists()) {
                	fileroot.mkdirs();
                }
                File file = new File(fileroot, "fn.xml.tmp");
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();
                int totalSize = urlConnection.getContentLength();
                int downloadedSize = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // read returns -1 at the end of the stream, which ends the loop. With a 1024-byte
                // buffer it otherwise returns at least one byte, so bytes are copied in chunks of
                // up to 1024.
                while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                }
                fileOutput.close();
                // renameTo returns false rather than throwing when it cannot move the file, so the
                // failure is turned into an IOException to reach the "SD" return.
                if (!file.renameTo(new File(fileroot, "fn.xml")))
                	throw new IOException("fn.xml not replaced");
                AppCore appState = ((AppCore)getApplication());
                // The date is stamped only after the whole file has been written. A failed copy
                // keeps the old date and the old list, so the next start checks again.
                appState.setLastUpdateDate();
            } catch (final MalformedURLException e) {
            	e.printStackTrace();
            } catch (final IOException e) {
               return s;
            }
            s=uri[0];
            return s;
		}
		
		/**
		 * Both outcomes start GetDataTask, so a failed download still shows a list, read from the
		 * previous fn.xml or from the bundled asset.
		 */
		protected void onPostExecute(String result) {
		         super.onPostExecute(result);
		         if (result.equalsIgnoreCase("SD")){
		        	 Toast.makeText(getApplicationContext(), "Problem z kartą SD", Toast.LENGTH_LONG).show();
		        	 
		         }
		         else {
		        	 Toast.makeText(getApplicationContext(), "Ściągnięto", Toast.LENGTH_LONG).show();
		         }
		         new GetDataTask().execute("Any parameters my download task needs here");
		}
    
    }  
    
    /**
     * Runs after RequestTask or DownloadTask. It prepares the shared fonts and colours, reads the
     * XML, fills AppCore.EventsList and then opens TabNavigation.
     */
    private class GetDataTask extends AsyncTask<String, Void, Object>{


		@Override
		protected Object doInBackground(String... args) {
			AppCore appState = ((AppCore)getApplication());
	        // A new list is created on every run, so events from an earlier parse are not kept
	        // alongside the new ones.
	        appState.EventsList = new ArrayList<Events>();
	        
	    	// The fonts are stored both on AppCore and in static fields of Events. LegendActivity
	    	// reads Events.fnorm, which is assigned only in this method.
	    	Typeface fnorm = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			appState.fnorm=fnorm;

	    	Typeface fital = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
	        Typeface fbold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
	        Typeface fbita = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldItalic.ttf");
			appState.fital=fital;
			appState.fbold=fbold;
			appState.fbita=fbita;
			Events.fital=fital;
			Events.fbold=fbold;
			Events.fbita=fbita;
			Events.fnorm=fnorm;
			// Colour resources are resolved once here and kept in static Events fields for later
			// use.
			Events.t0=getResources().getColor(R.color.t0);
			Events.t1=getResources().getColor(R.color.t1);
			Events.t2=getResources().getColor(R.color.t2);
			Events.t3=getResources().getColor(R.color.t3);
			Events.t4=getResources().getColor(R.color.t4);
			Events.t5=getResources().getColor(R.color.t5);
			Events.bcg=getResources().getColor(R.color.szary);
			Events.textbcg=getResources().getColor(R.color.bialy);
			Events.textdeff = getResources().getColor(R.color.czarny);
			  Events.a1=getResources().getColor(R.color.a1);
			  Events.a2=getResources().getColor(R.color.a2);
			  Events.b1=getResources().getColor(R.color.b1);
			  Events.b2=getResources().getColor(R.color.b2);
			  Events.c1=getResources().getColor(R.color.c1);
			  Events.c2=getResources().getColor(R.color.c2);
			  Events.d1=getResources().getColor(R.color.d1);
			  Events.d2=getResources().getColor(R.color.d2);
			  Events.k1=getResources().getColor(R.color.k1);
			  Events.dm1=getResources().getColor(R.color.dm1);
			  Events.dm2=getResources().getColor(R.color.dm2);
			  Events.ds1=getResources().getColor(R.color.ds1);
			  Events.ds2=getResources().getColor(R.color.ds2);
			  Events.pm1=getResources().getColor(R.color.pm1);
			  Events.pm2=getResources().getColor(R.color.pm2);
			  Events.ps1=getResources().getColor(R.color.ps1);
			  Events.ps2=getResources().getColor(R.color.ps2);
			  Events.md=getResources().getColor(R.color.md);
			  Events.m1=getResources().getColor(R.color.m1);
			  Events.m2=getResources().getColor(R.color.m2);
			  Events.m3=getResources().getColor(R.color.m3);
			  Events.z1=getResources().getColor(R.color.z1);
			  Events.z2=getResources().getColor(R.color.z2);
			  // This is the same path DownloadTask renames its file to. If the file does not
			  // exist, FileReader throws and the bundled fn2013.xml asset is read instead.
			  File f = new File( Environment.getExternalStorageDirectory(), "/Android/data/com.seltatix.filharmonia/fn.xml");
			
			FileReader fr = null;
			BufferedReader in = null;
			try {
				fr = new FileReader(f);
				in = new BufferedReader(fr);
			} catch (FileNotFoundException e1) {
				// no downloaded copy yet, fall back to the bundled list
				try {
					AssetManager mgr = getApplicationContext().getAssets();
					InputStream im = mgr.open("fn2013.xml");
					in = new BufferedReader(new InputStreamReader(im));
				}catch (IOException e){
					e.printStackTrace();
				}

				
				
			}
	
			// readLine strips line ends, so lines are joined with no separator. "<a>" and "<b>" on
			// two lines become "<a><b>", and text split across lines is joined without a space.
			StringBuffer buffer = new StringBuffer();
			String buf = null;
			do {
				try {
					buf = in.readLine();
					if (buf != null) buffer.append(buf);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			while (buf != null);
			
			
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String xml = new String(buffer);




			try{
				// Any exception from here on, such as malformed XML or a non-numeric Rok, ends the
				// loop through the catch below; events added before it stay in the list.
				Document doc=XMLfunctions.XMLfromString(xml);
                NodeList nodes = doc.getElementsByTagName("Rekord");
                
                for (int i=0; i<nodes.getLength(); i++){

                  Element e=(Element) nodes.item(i);

                  // The argument order must match the Events constructor's parameter order. Rok
                  // goes through Integer.parseInt, so a value of "7" becomes 7 while an empty or
                  // non-numeric value throws.
                  Events pom = new Events(
		    				  XMLfunctions.getValueSpannable(e,"Tytul"),
		    				  XMLfunctions.getValueSpannable(e,"Typ"),
		    				  Integer.parseInt(XMLfunctions.getValueSpannable(e,"Rok").toString()),
		    				  XMLfunctions.getValuesSpannable(e, "Data"),
		    				  XMLfunctions.getValuesSpannable(e, "Dzien"),
		    				  XMLfunctions.getValuesSpannable(e, "Godzina"),
		    				  XMLfunctions.getValuesSpannable(e, "Miejsce"),
		    				  XMLfunctions.getValueSpannable(e, "PodTytul"),
		    				  XMLfunctions.getValuesSpannable(e, "Zespol"),
		    				  XMLfunctions.getValuesSpannable(e, "MuzykImie"),
		    				  XMLfunctions.getValuesSpannable(e, "MuzykNazwisko"),
		    				  XMLfunctions.getValueSpannable(e, "TekstPrzedKompozytorami"),
		    				  XMLfunctions.getValuesSpannable(e, "KompozytorNazwisko"),
		    				  XMLfunctions.getValueSpannable(e, "TekstPoKompozytorach"),
		    				  XMLfunctions.getValueSpannable(e, "Okazja"),
		    				  XMLfunctions.getValuesSpannable(e, "SponsorzyPatronaty"),
		    				  XMLfunctions.getValuesSpannable(e, "MuzykRola"),
		    				  XMLfunctions.getValuesSpannable(e, "KompozytorImie"),
		    				  XMLfunctions.getValuesSpannable(e, "KompozytorUtwor"),
		    				  XMLfunctions.getValueSpannable(e, "Opis"),
		    				  XMLfunctions.getValuesSpannable(e, "Abonament"),
		    				  XMLfunctions.getValueSpannable(e, "CytatTekst"),
		    				  XMLfunctions.getValueSpannable(e, "CytatTytul")
		    				  );
		    				  // An event is kept only when pom.miejsca has at least one entry and
		    				  // the first entry is not the empty string; anything else is dropped.
		    				  if(pom.miejsca.size()>0 && !pom.miejsca.get(0).toString().equalsIgnoreCase("")){appState.EventsList.add(pom);}
                }
                return "replace this with your data object";
        }
        	
        	catch (Exception e) {

        	}
        	return "replace this with your data object";
		}
		/**
		 * finish() removes this start screen, so Back from TabNavigation does not return to it.
		 */
		protected void onPostExecute(Object result){
			
			AppCore appState = ((AppCore)getApplication());
			Intent intent = new Intent(FilharmoniarActivity.this, TabNavigation.class);
			
	        startActivity(intent);
	        finish();

			
		}
    
    }
    /**
     * Sends a HEAD request, which fetches only headers, and returns the whole Last-Modified header
     * line. It returns null when the status is not 200, the header is missing or the request
     * fails.
     */
    class RequestTask extends AsyncTask<String, String,String>{
    	 
        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpHead(new URI(uri[0])));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                	Header lastModified = response.getFirstHeader("Last-Modified");
                	if (lastModified != null) {
                		responseString = lastModified.toString();
                	}
                } else{
                    //Closes the connection.
                    EntityUtils.consume(response.getEntity());
                    // Thrown only to reach the catch below, which leaves responseString null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (URISyntaxException e) {
            	e.printStackTrace();
            }
            // Each checked exception is caught above, so the connection manager is shut down on
            // those paths before returning.
            httpclient.getConnectionManager().shutdown();
            return responseString;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Date d=null;
            AppCore appState = ((AppCore)getApplication());
            try{
            	// strip the "Last-Modified: " prefix of the header line
            	d=new Date(result.substring(15));
            }catch(Exception e){
            	// A null result makes substring throw, and an unparseable date makes the Date
            	// constructor throw; both land here. Date(0) is the epoch, so the check below then
            	// starts a download only if the stored date is earlier than the epoch.
            	d=new Date(0);
            }
            // Downloads only when the server copy is newer than the last stored update. Otherwise
            // the list is parsed from what is already on the device.
            if(appState.getLastUpdateDate().before(d)){
            	Toast.makeText(getApplicationContext(), "Ściągana jest najnowsza lista koncertów", Toast.LENGTH_LONG).show();
            	// The server date is kept on AppCore before the download starts.
            	appState.d=d;
            	new DownloadTask().execute(BASE_URL);}
            else {
            	new GetDataTask().execute("Any parameters my download task needs here");
            }
        }
 
}}
