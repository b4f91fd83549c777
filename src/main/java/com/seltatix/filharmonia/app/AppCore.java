/*
 * Application subclass that holds state shared across the app's screens: the events list, four
 * typefaces, a bitmap, a position and flags. It keeps two values in the private preferences file
 * "Filharmoniar": the last update time under "last" and a first-run flag under "firstRun".
 * onCreate installs the logger, configures the analytics agent and initializes the injected device
 * and context providers.
 */
package com.seltatix.filharmonia.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.seltatix.androidutils.AppContext;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.DeviceInfoProvider;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.fn.LoggerFn;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;

import roboguice.RoboGuice;

public class AppCore extends Application {

	// [SECTION] Public static members *********************************************************************************************************************************************

	public static final boolean IsProduction = false;
	public static final String FlurryApiKey  = "YOUR_FLURRY_API_KEY";

	// [SECTION] Member objects ****************************************************************************************************************************************************

	public ArrayList<Events> EventsList = new ArrayList<Events>();

	public Typeface fnorm,fbold,fital,fbita;
	public Bitmap screenshot;
	public int pos;
	
	public boolean asyncend=false;
	/**
	 * Starts at the epoch through the constructor; setLastUpdateDate stores whatever time this
	 * holds, so a caller sets it before calling that method.
	 */
	public Date d = null;

	// [SECTION] Lifecycle *********************************************************************************************************************************************************

	public AppCore() {
		d = new Date(0);
	}
	public Date getLastUpdateDate(){
		SharedPreferences prefs = getSharedPreferences("Filharmoniar", Context.MODE_PRIVATE);		
		// Falls back to 1000 ms after the epoch when no update time was ever stored.
		return new Date(prefs.getLong("last", 1000));
	}
	public void setLastUpdateDate(){
		SharedPreferences prefs = getSharedPreferences("Filharmoniar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        d.getTime();
        editor.putLong("last", d.getTime());
        editor.commit();
	}
    public boolean getFirstRun(){
		SharedPreferences prefs = getSharedPreferences("Filharmoniar", Context.MODE_PRIVATE);		
		// Reads true until setRunned has stored false; commit writes synchronously, so the flag is
		// already on disk for the next launch.
		return prefs.getBoolean("firstRun",true);
	}
	public void setRunned(){
		SharedPreferences prefs = getSharedPreferences("Filharmoniar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstRun",false);
        editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Installed first so any logging done by the initializers below goes through this logger.
		DebugLog.loggerInstance = new LoggerFn();

		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.setUseHttps(true);

		// instantiate shared preferences
		RoboGuice.getInjector(this).getInstance(SharedPreferences.class).edit().commit();

		// initialize information providers
		RoboGuice.getInjector(this).getInstance(DeviceInfoProvider.class).initialize(this);
		RoboGuice.getInjector(this).getInstance(AppContext.class).initialize(this);
	}
}
