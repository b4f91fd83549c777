/*
 * Runs an augmented-reality engine inside a fragment and swaps the engine's GL view in under an
 * overlay once the engine reports it is ready. The injected engine gets the fragment's lifecycle
 * calls (create, resume, pause, configuration change, destroy) and reports back through the
 * event-handler callbacks. Those callbacks drive two fields: overlayState, which sets the scanning
 * square, its texts and the background, and appState, which sets whether the fullscreen close
 * button shows. onCreate must run before the other methods, because it sets the window manager,
 * the start time and the handler that they use.
 */
package com.seltatix.fn;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltatix.VideoAR.EngineAR;
import com.seltatix.VideoAR.content.ContentType;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.MessageBox;
import com.seltatix.filharmonia.R;
import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import javax.inject.Inject;

public class VideoARFragment extends RoboSherlockFragment implements VideoAREventHandler, OnClickListener {

	/**
	 * Filled in by injection before onCreate, which already calls it.
	 */
	@Inject private EngineAR engineAR;

	private View glView;
	private OverlayState overlayState;
	private AppState appState;
	private Animation animation;
	private int lastOrientation;
	private int lastRotation;
	private boolean flash;
	private Handler handler;

	public enum OverlayState {None, Scanning, NetError, Loading}
	public enum AppState {Scanning, Tracking, Fullscreen, FullscreenMinimizable, None}

	/**
	 * Two seconds in milliseconds: the least time between onCreate and swapping in the GL view.
	 */
	private static final long MIN_SPLASH_SCREEN_TIME = 2*1000;
	long mSplashScreenStartTime = 0;
	private Handler mSplashScreenHandler;
	private Runnable mSplashScreenRunnable;
	private ImageView mSplashScreenView;
	private int mSplashScreenImageResource = 0;

	private FrameLayout mainView;
	private View overlayView;
	private FrameLayout cont;
	private ViewGroup container;
	private WindowManager windowManager; 


	/**
	 * Stays true until the delayed swap runs, so onCreateView builds and attaches the frame and
	 * overlay only up to that point and never adds a second frame afterwards.
	 */
	boolean afterCreate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("VideoARFragment::onCreate");
		super.onCreate(savedInstanceState);

		mSplashScreenImageResource = R.drawable.ar_splash;
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

		// getScreenWidth and getScreenHeight read windowManager, so it must be set on the line
		// above before this call.
		engineAR.onCreate(getActivity(), this, getRotation(), getScreenWidth(), getScreenHeight());

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSplashScreenView = new ImageView(getActivity());
		mSplashScreenView.setImageResource(mSplashScreenImageResource);
		mSplashScreenStartTime = System.currentTimeMillis();
		handler = new Handler();
	}

	/**
	 * Reports ROTATION_0 whenever the display is taller than wide. Otherwise a reported ROTATION_0
	 * becomes ROTATION_90, and other rotations pass through unchanged; for example, a
	 * landscape-natural display at ROTATION_0 is reported as ROTATION_90.
	 */
	public int getRotation() {
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();

		int orientation = getScreenOrientation();
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
			rotation = Surface.ROTATION_0;
		else if (rotation == Surface.ROTATION_0) rotation = Surface.ROTATION_90; 

		return rotation;
	}

	private int getScreenWidth() {
	return windowManager.getDefaultDisplay().getWidth();
	}

	private int getScreenHeight() {
	return windowManager.getDefaultDisplay().getHeight();
	}

	/**
	 * Derives orientation from the display size alone: equal sides give square, and a narrower
	 * width gives portrait, so 720x1280 is portrait and 1280x720 is landscape.
	 */
	public int getScreenOrientation() {
		Display getOrient = getActivity().getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;

		if(getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {                
			if(getOrient.getWidth() <  getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else { 
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.container = container;
		DebugLog.debug("VideoARFragment::onCreateView");

		// Views are attached directly to the activity's content, not returned from here
		if(afterCreate) {
			// The frame fills the activity's content and holds the overlay, and later the GL view.
			mainView = new FrameLayout(getActivity());
			getActivity().addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			overlayView = inflater.inflate(R.layout.overlay, null);
			// overlayView must be inflated before these calls, since both look up children in it;
			// Loading shows the square and loading text on black, and None hides the close button.
			changeOverlayState(OverlayState.Loading);
			changeAppState(AppState.None);

			mainView.addView(overlayView);

			final ImageView closeButton = (ImageView)overlayView.findViewById(R.id.button_fullscreen_close);
			closeButton.setOnClickListener(this);
		}

		return cont;
	}

	@Override
	public void onARViewInitialized(boolean internet) {
		System.gc();

		// Waits only for the rest of the minimum time: an engine ready 500 ms after onCreate
		// delays the swap by 1500 ms, and one ready after 3000 ms swaps at once.
		long splashScreenTime = System.currentTimeMillis() - mSplashScreenStartTime;
		long newSplashScreenTime = 0;
		if(splashScreenTime < MIN_SPLASH_SCREEN_TIME)
			newSplashScreenTime = MIN_SPLASH_SCREEN_TIME - splashScreenTime;

		mSplashScreenHandler = new Handler();
		mSplashScreenRunnable = new Runnable() {

			@Override
			public void run() {
				afterCreate = false;
				mSplashScreenView.setVisibility(View.INVISIBLE);

				glView = engineAR.createAndStartView();

				// The GL view is added before the overlay so the overlay stays drawn on top of it.
				mainView.removeAllViews();

				mainView.addView(glView);
				mainView.addView(overlayView);

				changeOverlayState(OverlayState.Scanning);
				changeAppState(AppState.Scanning);

				DebugLog.debug("onARViewInitialized success" );

				overlayView.bringToFront();
				
				// Posting defers enabling the engine's processing to a later message on the
				// handler, after the view swap and state changes above.
				handler.post(new Runnable() {	
					@Override
					public void run() {
						engineAR.setProcessingEnabled(true);						
					} 
				});
				
			}
		};
		mSplashScreenHandler.postDelayed(mSplashScreenRunnable, newSplashScreenTime);
	}

	public boolean onBackPressed() {
		return engineAR.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the close button found in the overlay.
		if(v == overlayView.findViewById(R.id.button_fullscreen_close)) {
			engineAR.closeFullscreen();

			// A minimizable fullscreen falls back to tracking and a plain fullscreen to scanning;
			// any other state keeps its value.
			if(appState == AppState.FullscreenMinimizable) 
				changeAppState(AppState.Tracking);
			else if(appState == AppState.Fullscreen)
				changeAppState(AppState.Scanning);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.debug("VideoARFragment::onActivityCreated");
	}

	@Override
	public void onResume(){
		DebugLog.debug("VideoARFragment::onResume");
		super.onResume();

		// Shows the overlay on resume and hides it on pause; both need onCreateView to have
		// inflated overlayView first.
		overlayView.findViewById(R.id.overlay_layout).setVisibility(View.VISIBLE);
		engineAR.onResume();
	}

	@Override
	public void onConfigurationChanged (Configuration config) {
		DebugLog.debug("ZappieARActivity::onConfigurationChanged");
		super.onConfigurationChanged(config);
		engineAR.onConfigurationChanged(getRotation(), getScreenWidth(), getScreenHeight());
	}


	@Override
	public void onPause(){
		DebugLog.debug("VideoARFragment::onPause");

		overlayView.findViewById(R.id.overlay_layout).setVisibility(View.INVISIBLE);
		super.onPause();
		engineAR.onPause();
	}

	@Override
	public void onDestroy(){
		DebugLog.debug("VideoARFragment::onDestroy");
		// Drops a pending delayed swap so it cannot touch the views after destroy; the handler is
		// still null if the engine never reported ready.
		if(mSplashScreenHandler != null) {
			mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
			mSplashScreenRunnable = null;
			mSplashScreenHandler = null;
		}

		// Engine errors are only logged so that super.onDestroy still runs.
		try {
			engineAR.onDestroy();
		} catch (Exception e) {
			DebugLog.error(e);
		}

		super.onDestroy();
	}

	public void changeAppState(AppState newAppState) {
		DebugLog.debug("changeAppState: " + newAppState.name());

		appState = newAppState;

		// Only Fullscreen and FullscreenMinimizable show the close button; Scanning, Tracking and
		// None hide it with GONE.
		boolean fullscreenDisableVisible = false;

		switch(appState) {
		case Fullscreen:
			fullscreenDisableVisible = true;
			break;
		
		 case FullscreenMinimizable: 
			 fullscreenDisableVisible = true; 
			 break;
		}

		ImageView button_fullscreen_close = (ImageView)overlayView.findViewById(R.id.button_fullscreen_close);
		button_fullscreen_close.setVisibility(fullscreenDisableVisible ? View.VISIBLE : View.GONE);
	}


	/// Callbacki publiczne
	@Override
	public void onTakePicture(Bitmap bm) {
	}

	@Override
	public void onFullscreenIsMinimizable() {
		changeAppState(AppState.FullscreenMinimizable);
	}

	@Override
	public void onFullscreenIsClosable() {
		changeAppState(AppState.Fullscreen);
	}

	@Override
	public void onFullscreenClosed() {
		changeAppState(AppState.Tracking);
	}

	/**
	 * The trackable name is not used; this fades the overlay out (None) rather than showing the
	 * Loading state.
	 */
	@Override
	public void setLoadingOverlay(String trackableName) {
		changeOverlayState(OverlayState.None);
	}

	@Override
	public void setScanningOverlay() {
		changeOverlayState(OverlayState.Scanning);
		changeAppState(AppState.Scanning);
	}

	private void changeOverlayState(final OverlayState state) {
		DebugLog.debug("changeOverlayState: " + state.name());

		// A repeat request for the current state returns here, so nothing is reset and no running
		// animation is restarted.
		if(overlayState == state) return;
		overlayState = state;

		// Stops any running fade so that only the animation for the new state runs.
		if(animation != null) {
			animation.cancel();
			animation = null;
		}

		// Read before everything is hidden below, because it decides whether Scanning fades the
		// square in or shows it at once.
		boolean squareWasVisible = false;
		if(overlayView.findViewById(R.id.square).getVisibility() == View.VISIBLE)
			squareWasVisible = true;

		overlayView.findViewById(R.id.square).setVisibility(View.GONE);
		overlayView.findViewById(R.id.square_text).setVisibility(View.GONE);
		overlayView.findViewById(R.id.loading_text).setVisibility(View.GONE);
		overlayView.findViewById(R.id.overlay_layout).setBackgroundColor(Color.TRANSPARENT);

		if(overlayState == OverlayState.None) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.crossrow_fadeout);
			animation.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					DebugLog.debug("changeOverlayState animation end: " + state.name());
					// The state may have changed while the fade ran, so the square is hidden only
					// if None is still current.
					if(overlayState == state) {
						overlayView.findViewById(R.id.square).setVisibility(View.GONE);
					}
				}
			});

			overlayView.findViewById(R.id.square).startAnimation(animation);
		}
		else if(overlayState == OverlayState.Loading) {
			overlayView.findViewById(R.id.square).setVisibility(View.VISIBLE);
			overlayView.findViewById(R.id.loading_text).setVisibility(View.VISIBLE);
			overlayView.findViewById(R.id.overlay_layout).setBackgroundColor(Color.BLACK);
		}
		else if(overlayState == OverlayState.Scanning) {
			overlayView.findViewById(R.id.square).setVisibility(View.VISIBLE);

			// Coming from Loading, the square was already visible, so the scanning text shows at
			// once; otherwise the square fades in and the text appears when the fade ends, but
			// only if Scanning is still the state.
			if(!squareWasVisible) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.crossrow_fadein);
				animation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {}

					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationEnd(Animation animation) {
						DebugLog.debug("changeOverlayState animation end: " + state.name());
						if(overlayState == state) {
							overlayView.findViewById(R.id.square_text).setVisibility(View.VISIBLE);
						}
					}
				});

				overlayView.findViewById(R.id.square).startAnimation(animation);
			}
			else
				overlayView.findViewById(R.id.square_text).setVisibility(View.VISIBLE);


		}
	}

	@Override
	public void onDataLoadError() {}

	@Override
	public void onAfterProcessingDisabled() {
	}

	@Override
	public void onWebsiteRequest(WebView webView) {

	}

	@Override
	public void onContentDisplayed(String trackableName, ContentType contentType) {
		DebugLog.debug("Fragment.onContentDisplayed");
		FlurryAgent.logEvent("ContentDisplayed");
		// Displayed content moves the app to tracking, which hides the close button, and fades out
		// the scanning overlay; the display is also logged as an analytics event.
		changeAppState(AppState.Tracking);
		changeOverlayState(OverlayState.None);
	}


	@Override
	public void onExternalClosed() { }

	@Override
	public void showMessage(String message) {
	// Shows the engine's message in a message box over the hosting activity.
	MessageBox.show(getActivity(), "Fn", message);	
	}
}
