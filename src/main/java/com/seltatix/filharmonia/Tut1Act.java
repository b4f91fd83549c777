/*
 * Shows the first tutorial screen, which TabNavigation opens on first run. Its dalej1 button
 * starts Tut2Act and finishes this activity, so back does not return to it. Below Honeycomb the
 * content gets a translucent black background and the window blurs what lies behind. From
 * Honeycomb on, when AppCore holds a screenshot, BlurrMachine.fastblur is called on it with 3 and
 * the screenshot is set as the background. onStart and onStop open and close an analytics session.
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
import com.seltatix.filharmonia.utils.BlurrMachine;
import com.flurry.android.FlurryAgent;

public class Tut1Act extends Activity {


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

		setContentView(R.layout.t1);
		Button b = (Button)findViewById(R.id.dalej1);
		b.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

		        Intent intent = new Intent(Tut1Act.this, Tut2Act.class);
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
	        		BlurrMachine.fastblur(appState.screenshot, 3);
	        		v1.setBackgroundDrawable(new BitmapDrawable(this.getResources(), appState.screenshot));
	        	}
	        }
		
	}
	
 
}
