/*
 * Shows a colour legend for the kinds of events, then calls AppCore.setRunned and closes when its
 * button is pressed. onCreate sets the heading and six category labels as SpannableStrings in the
 * Events.fnorm typeface, which GetDataTask in FilharmoniarActivity assigns. The background depends
 * on the Android version. Before Honeycomb, the content is tinted dark and the window behind it is
 * blurred. Later versions draw the bitmap stored in AppCore.screenshot, which InfoFragment's
 * button captures from the screen that fragment shows.
 */
package com.seltatix.filharmonia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.filharmonia.utils.CustomTypefaceSpan;
import com.flurry.android.FlurryAgent;

public class LegendActivity extends Activity {
	@Override
    protected void onStart() {
       super.onStart();
       // Paired with onEndSession in onStop, so the analytics session spans the time the legend is
       // visible.
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_APP_ID");

    }
    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend);
        TextView ksio = (TextView) findViewById(R.id.ksio);
        TextView kdd = (TextView) findViewById(R.id.kdd);
        TextView pdmm = (TextView) findViewById(R.id.pdmm);
        TextView csm = (TextView) findViewById(R.id.csm);
        TextView kk = (TextView) findViewById(R.id.kk);
        TextView md = (TextView) findViewById(R.id.md);
        TextView legenda = (TextView) findViewById(R.id.textView1);
        SpannableString legendas = new SpannableString("Objaśnienie kolorów wydarzeń:");
		// The span runs from 0 to the string's length, so the whole text uses Events.fnorm. With
		// EXCLUSIVE_EXCLUSIVE, text inserted at either end would not take the span.
		legendas.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, legendas.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		legenda.setText(legendas);
		// setTextSize with a single float uses scaled pixels, so this is 20sp.
		legenda.setTextSize(20);
        SpannableString ksios = new SpannableString("Koncerty symfoniczne, oratoryjne i chóralne");
        SpannableString kdds = new SpannableString("Koncerty dla dzieci");
        SpannableString pdmms = new SpannableString("Poranki dla Małych Melomanów");
        SpannableString csms = new SpannableString("Czwartkowe Spotkania Muzyczne");
        SpannableString kks = new SpannableString("Koncerty kameralne");
        SpannableString mds = new SpannableString("Muzyka dawna");
        // Each label gets the same whole-text typeface span as the heading.
        ksios.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, ksios.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        kdds.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, kdds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdmms.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, pdmms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        csms.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, csms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        kks.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, kks.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mds.setSpan(new CustomTypefaceSpan("sans-serif", Events.fnorm), 0, mds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ksio.setText(ksios);
        kdd.setText(kdds);
        pdmm.setText(pdmms);
        csm.setText(csms);
        kk.setText(kks);
        md.setText(mds);
        Button b = (Button)findViewById(R.id.button1);
        b.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	AppCore appState = ((AppCore)getApplication());
    	    	// Only this button calls setRunned; leaving with Back closes the activity without
    	    	// it, since onBackPressed is not overridden here.
    	    	appState.setRunned();
    	    	finish();
    	    }});;
        // HONEYCOMB is API level 11. Below it, the content gets a black fill with alpha 0xAA,
        // about two thirds opaque, and FLAG_BLUR_BEHIND asks for the window behind to be blurred.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        	View content =findViewById(android.R.id.content);
        	content.setBackgroundColor(0xAA000000);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }else{
        	View content =findViewById(android.R.id.content);
        	AppCore appState = ((AppCore)getApplication());
        	// If no screenshot has been taken, the background stays as the layout sets it.
        	if(appState.screenshot!=null){
            	content.setBackgroundDrawable(new BitmapDrawable(getResources(), appState.screenshot));
        	}
        }

	}
}
