/*
 * Shows a bundled HTML info page and a button that opens Tut1Act. onCreateView inflates
 * webviewinfo. onActivityCreated, which runs after that layout is attached, looks up the WebView
 * and button through the activity, loads the page from the app's assets and sets the click
 * handler. The click saves a bitmap of the activity's whole content view in AppCore.screenshot
 * before opening Tut1Act. LegendActivity uses that field as its background on Honeycomb and later.
 */
package com.seltatix.filharmonia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.seltatix.filharmonia.app.AppCore;

public class InfoFragment extends SherlockFragment {
	WebView w;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	w = (WebView)getActivity().findViewById(R.id.www);
    	w.getSettings().setJavaScriptEnabled(true);
    	w.getSettings().setAllowFileAccess(true);
    	w.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    	w.setHorizontalScrollBarEnabled(false);
    	w.loadUrl("file:///android_asset/webinfo/informacje.htm");
    	Button b = (Button)getActivity().findViewById(R.id.inf);
    	b.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
        		AppCore appState = ((AppCore)getActivity().getApplication());
        		View master = getActivity().findViewById(android.R.id.content);
    			// The drawing cache must be on for getDrawingCache to return the rendered view; it
    			// is switched off again once the bitmap has been made.
    			master.setDrawingCacheEnabled(true);
    			appState.screenshot=Bitmap.createBitmap(master.getDrawingCache());
    			master.setDrawingCacheEnabled(false);
    			
    	    	Intent intent = new Intent(getActivity(), Tut1Act.class);
    	        getActivity().startActivity(intent);
    	    }
    	  });
    }
    public void reselect(){
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webviewinfo, container, false);
    }
}
