/*
 * Runs the main screen. Three action bar tabs switch one container, R.id.cnt, between an event
 * list, a VideoARFragment and an info fragment, and a fourth state shows one event's details in
 * place of the list. The int currentf records which fragment is attached. onTabSelected,
 * onTabReselected, onBackPressed and fragmentCallback each read it, swap fragments in one
 * committed transaction by detaching the shown one and adding or attaching the next, then update
 * it. On first run, onStart starts a task that captures the screen into AppCore and opens the
 * tutorial.
 */
package com.seltatix.filharmonia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.fn.RoboSherlockActivity;
import com.seltatix.fn.VideoARFragment;
import com.flurry.android.FlurryAgent;

public class TabNavigation extends RoboSherlockActivity  implements ActionBar.TabListener {

	/**
	 * Each fragment is created at most once, the first time its state is entered, and afterwards
	 * only detached and attached again. A field therefore stays null until its state has been
	 * entered.
	 */
	EventListFragment eventListFragment     = null;
	DetailsFrag       detailsFragment       = null;
	/**
	 * Tracks which fragment fills R.id.cnt: 0 list, 1 video, 2 info, 3 details. It must match the
	 * attached fragment, because every switch detaches the fragment this value names.
	 */
	int               currentf              = 0;
	VideoARFragment   videoFragment         = null;
	InfoFragment      infoFragment          = null;

	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The fragments are not restored from savedInstanceState: the fields below would not point
        // at them, so a recreated screen starts again from the list, as a new one does.
        super.onCreate(null);

        setContentView(R.layout.tab_navigation);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Clearing first means the loop below leaves exactly three tabs.
        getSupportActionBar().removeAllTabs();

        // setup tabs ...
        for (int i=0; i<3; i++)
        {
            // Tab order matters: onTabSelected maps positions 0, 1 and 2 to list, video and info.
            // Each tab shows only an icon.
            ActionBar.Tab tab = getSupportActionBar().newTab();
            switch (i)
            {
              case 0:
                    tab.setIcon(R.drawable.kalendarium);
                    tab.setText("");
                    break;
              case 1:
                    tab.setText("");
                    tab.setIcon(R.drawable.ab_fn_48);
                    break;
              case 2: 
                    tab.setText("");
                    tab.setIcon(R.drawable.info);
                    break;
            }
            tab.setTabListener(this);
            getSupportActionBar().addTab(tab);
        }
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tapping the list tab again while the list is shown scrolls it rather than switching
		// anything.
		if (currentf==0 && tab.getPosition()==0) // scroll to current date
		{
			currentf = 0;
			eventListFragment.setToMostRecent();
		}
		else if (currentf == 3 && tab.getPosition() == 0)
		{
			// From details, the list tab returns to the list with the reversed slide animations,
			// undoing fragmentCallback's swap.
			currentf = 0;
			// create data view ..
			FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
			ft1.setCustomAnimations(R.anim.slideoutreversed,R.anim.slidereversed);
			ft1.detach(detailsFragment);
			ft1.attach(eventListFragment);
			ft1.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ftt) {

		// All changes below go into this one new transaction from the support fragment manager.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		
		// With currentf at 0 and no list yet, the list is added in the same transaction, so the
		// first selection fills the container.
		if (currentf==0)
		{
			if (eventListFragment==null){
				eventListFragment	= new EventListFragment();
				ft.add(R.id.cnt, eventListFragment);
			}
		}
		
	    // For each current state, the tab position picks the target: the shown fragment is
	    // detached and the target is added if new or attached again, then currentf takes the
	    // target's number. Example: from info (2), the video tab (1) with no video fragment yet
	    // detaches info, adds a new VideoARFragment and sets currentf to 1. A position equal to
	    // the current state changes nothing.
	    switch (currentf)
	    {
	    case 0: // detached event list
	    	if (tab.getPosition()==1) // VideoAR
	    	{
	    		if (videoFragment==null){
	    			ft.detach(eventListFragment);
	    			videoFragment = new VideoARFragment();
	    			ft.add(R.id.cnt, videoFragment);
	    		}else{
	    			ft.detach(eventListFragment);
	    			ft.attach(videoFragment);
	    		}
	    		currentf=1;
	    	}
	    	if (tab.getPosition()==2) // Info
	    	{
	    		if (infoFragment==null){
	    			ft.detach(eventListFragment);
	    			infoFragment = new InfoFragment();
	    			ft.add(R.id.cnt, infoFragment);
	    		}else{
	    			ft.detach(eventListFragment);
	    			ft.attach(infoFragment);
	    		}
	    		currentf=2;
	    	}
	    	break;
	    	
	    case 1: // detached videoFragment
	    	if (tab.getPosition()==0) // eventlist
	    	{
	    		if (eventListFragment==null){
	    			ft.detach(videoFragment);
	    			eventListFragment = new EventListFragment();
	    			ft.add(R.id.cnt, eventListFragment);
	    		}else{
	    			ft.detach(videoFragment);
	    			ft.attach(eventListFragment);
	    		}
	    		currentf=0;
	    	}
	    	if (tab.getPosition()==2) // info
	    	{
	    		if (infoFragment==null){
	    			ft.detach(videoFragment);
	    			infoFragment = new InfoFragment();
	    			ft.add(R.id.cnt, infoFragment);
	    		}else{
	    			ft.detach(videoFragment);
	    			ft.attach(infoFragment);
	    		}
	    		currentf=2;
	    	}
	    	break;
	    case 2: // infofragment
	    	if (tab.getPosition()==0) // eventlist
	    	{
	    		if (eventListFragment==null){
	    			ft.detach(infoFragment);
	    			eventListFragment = new EventListFragment();
	    			ft.add(R.id.cnt, eventListFragment);
	    		}else{
	    			ft.detach(infoFragment);
	    			ft.attach(eventListFragment);
	    		}
	    		currentf=0;
	    	}
	    	if (tab.getPosition()==1) // videofragment
	    	{
	    		if (videoFragment==null){
	    			ft.detach(infoFragment);
	    			videoFragment = new VideoARFragment();
	    			ft.add(R.id.cnt, videoFragment);
	    		}else{
	    			ft.detach(infoFragment);
	    			ft.attach(videoFragment);
	    		}
	    		currentf=1;
	    	}
	    	break;
	    // Details replace the list under the list tab, so going to any tab detaches the details
	    // fragment rather than the list.
	    case 3: // detailsfragment
	    		if (tab.getPosition()==0) // eventlist
	    		{
	    			if (eventListFragment==null){
	    				ft.detach(detailsFragment);
	    				eventListFragment = new EventListFragment();
	    				ft.add(R.id.cnt, eventListFragment);
	    			}else{
	    				ft.detach(detailsFragment);
	    				ft.attach(eventListFragment);
	    			}
	    			currentf=0;
	    		}
	    		if (tab.getPosition()==1) // videoarfragment
	    		{
	    			if (videoFragment==null){
	    				ft.detach(detailsFragment);
	    				videoFragment = new VideoARFragment();
	    				ft.add(R.id.cnt, videoFragment);
	    			}else{
	    				ft.detach(detailsFragment);
	    				ft.attach(videoFragment);
	    			}
	    			currentf=1;
	    		}
	    		if (tab.getPosition()==2) // info
	    		{
	    			if (infoFragment==null){
	    				ft.detach(detailsFragment);
	    				infoFragment = new InfoFragment();
	    				ft.add(R.id.cnt, infoFragment);
	    			}else{
	    				ft.detach(detailsFragment);
	    				ft.attach(infoFragment);
	    			}
	    			currentf=2;
	    		}
	    	break;
	    }
	    // executePendingTransactions runs the commit at once, so the attached fragment matches
	    // currentf before the next callback.
	    ft.commit();
	    getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onBackPressed() {
	    // The video fragment handles back first; the activity's default runs only when its
	    // onBackPressed returns false.
	    if (currentf==1 && videoFragment!=null) {
	         if (!videoFragment.onBackPressed())
	             super.onBackPressed();
	    } else
	            if (currentf == 3){ // revert to event list
	    			currentf = 0;
	    			// create data view ..
	    			FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
	    			ft1.setCustomAnimations(R.anim.slideoutreversed,R.anim.slidereversed);
	    			ft1.detach(detailsFragment);
	    			ft1.attach(eventListFragment);
	    			ft1.commit();
	    			getSupportFragmentManager().executePendingTransactions();
	    	} else
	    super.onBackPressed();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
	}

	@Override
	public void onStart() {
  		super.onStart();
  		// Each start opens an analytics session that onStop closes.
  		FlurryAgent.onStartSession(this, FlurryStatic.APPID);
  		  FlurryAgent.logEvent("Session start");	  			
  		  AppCore appState = ((AppCore)getApplication());
  		  // The screen capture and the tutorial run only while AppCore reports a first run.
  		  if (appState.getFirstRun()==true)
  		  {
  			  WaitTask wait = new WaitTask();
  			  wait.execute();
  		  }
	}
	
	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	
	/**
	 * Waits 100 ms off the UI thread. Then, on the UI thread, it copies the content view into
	 * AppCore.screenshot for the tutorial backgrounds, sets AppCore.asyncend and opens Tut1Act if
	 * it is still the first run.
	 */
	private class WaitTask extends AsyncTask<String,Void,Object> {


		@Override
		protected Object doInBackground(String... args) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return "in war victory";

		}

		@Override
		protected void onPostExecute(Object result) {
			AppCore appState = ((AppCore)getApplication());

			View v1 = findViewById(android.R.id.content);		
			v1.setDrawingCacheEnabled(true);
			v1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			v1.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));


			// The bitmap is built from the cache before setDrawingCacheEnabled(false) below
			// discards that cache.
			appState.screenshot = Bitmap.createBitmap(v1.getDrawingCache());


			appState.asyncend=true;
			v1.setDrawingCacheEnabled(false);

			if (appState.getFirstRun()==true){
				Intent intent = new Intent(TabNavigation.this, Tut1Act.class);
				startActivity(intent);
			}
		}
		
	}

	
	public void fragmentCallback(Events eve) {
		// The first call builds the details fragment, later ones give it eve and attach it again.
		// It is shown over the detached list with the forward slide animations.
		currentf = 3;
		// Each shown event logs an analytics "Click".
		FlurryAgent.logEvent("Click");
		// create data view ..
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// These enter animations pair with the reversed ones in onTabReselected and onBackPressed,
		// which bring the list back.
		ft.setCustomAnimations(R.anim.slide,R.anim.slideout);
		ft.detach(eventListFragment);

		if (detailsFragment==null){
			detailsFragment = new DetailsFrag();
			detailsFragment.setEventToDisplay(eve);					
			ft.add(R.id.cnt, detailsFragment);
		}else
		{
			detailsFragment.setEventToDisplay(eve);					
			ft.attach(detailsFragment);
		}

        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
	}
 }
