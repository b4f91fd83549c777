/*
 * Shows the second tutorial screen; its dalej2 button starts LegendActivity and finishes this one,
 * so back skips it. Below Honeycomb it uses the same translucent black background and window blur
 * as Tut1Act. From Honeycomb on, the AppCore screenshot is set as the background as it stands,
 * with no blur call here, and the background is left unset when the screenshot is null. An
 * analytics session spans onStart to onStop.
 */
package com.seltatix.filharmonia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.seltatix.filharmonia.app.AppCore;
import com.flurry.android.FlurryAgent;

public class Tut2Act extends Activity {


	@Override
	protected void onStart()
	{
	    super.onStart();
	    FlurryAgent.onStartSession(this, FlurryStatic.APPID);
	}

	@Override
	protected void onStop()
	{
	   super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.t2);
		Button b = (Button)findViewById(R.id.dalej2);
		b.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

		        Intent intent = new Intent(Tut2Act.this, LegendActivity.class);
		        startActivity(intent);
	            finish(); 
								
			}
		});
		  if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		  {
			findViewById(android.R.id.content).setBackgroundColor(0xAA000000);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		  }
		  else
		  {
			  View v1 = findViewById(android.R.id.content);
	        	AppCore appState = ((AppCore)getApplication());
	        	if (appState.screenshot != null) {
	        		v1.setBackgroundDrawable(new BitmapDrawable(this.getResources(), appState.screenshot));
	        	}
	        }
		
	}
	
 
}
