package com.seltatix.VideoAR;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import com.seltatix.VideoAR.networking.DownloadException;
import com.seltatix.VideoAR.other.GLThread;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.VideoAR.other.IDatasetProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.VideoAR.videos.VideoControl;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.MessageBox;
import com.google.inject.Inject;
import com.qualcomm.QCAR.QCAR;

/**
 * Drives AR start-up in a fixed chain: InitQCARTask, then initTracker(), then initApplicationAR(),
 * then LoadTrackerTask and InitCloudRecoTask in parallel. The listener hears once, after both
 * datasetLoaded and cloudLoaded are true, with false if either of them failed.
 */
public class VideoARLoader
{
	enum CameraState {
		Uninited,
		Stopped,
		Running
	}
	
	// Cloud recognition update error codes:
	static final int UPDATE_ERROR_AUTHORIZATION_FAILED 			= -1;
	static final int UPDATE_ERROR_PROJECT_SUSPENDED 			= -2;
	static final int UPDATE_ERROR_NO_NETWORK_CONNECTION 		= -3;
	static final int UPDATE_ERROR_SERVICE_NOT_AVAILABLE 		= -4;
	static final int UPDATE_ERROR_BAD_FRAME_QUALITY 			= -5;
	static final int UPDATE_ERROR_UPDATE_SDK 					= -6;
	static final int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE 		= -7;
	static final int UPDATE_ERROR_REQUEST_TIMEOUT 				= -8;

	// Error codes of the initCloudReco() method:
	static final int INIT_ERROR_NO_NETWORK_CONNECTION 			= -1;
	static final int INIT_ERROR_SERVICE_NOT_AVAILABLE 			= -2;
	
	// Return values of the initCloudReco() method:
	static final int INIT_SUCCESS 								= 2;     // Initialization is complete, the cloud
										 						 // recognition service is initialized.
	
	@Inject private ApkContentConfig config;
	
	@Inject private IDatasetProvider datasetProvider;
	private boolean datasetLoaded;
	
	@Inject private ITrackableProvider trackableProvider;
	private boolean cloudLoaded;
	private boolean initResult = true;
	
	private Activity activity;
	
	@Inject private VideoControl videoControl;
	private VideoAREventHandler listener;

	@Inject private VideoAR videoAR;
	@Inject private GLThread glThread;
	private VideoGLView glView;
	@Inject private IContentProvider contentProvider;

	@Inject private VideoPlaybackRenderer renderer;
	
	// The async tasks to initialize the QCAR SDK:
	private InitQCARTask initQCARTask;
	private LoadTrackerTask loadTrackerTask;
	@Inject private ContentManager contentManager;
	private InitCloudRecoTask initCloudRecoTask;

	// An object used for synchronizing QCAR initialization, dataset loading
	// and the Android onDestroy() lifecycle event. If the application is
	// destroyed while a data set is still being loaded, then we wait for the
	// loading operation to finish before shutting down QCAR:
	private Object mShutdownLock = new Object();
	
	// Screen dimensions:
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	// QCAR initialization flags:
	private int mQCARFlags = 0;
	
	// The current application status:
	private CameraState mAppStatus = CameraState.Uninited;
	
	// Constructor 
	public VideoARLoader(){
		// The same flag value goes to QCAR.setInitParameters() and to glView.init(), so both
		// always agree.
		mQCARFlags = 2;
	}
	
	/**
	 * Must run before startLoading(), because the tasks read the activity through getActivity().
	 */
	public void initialize(Activity activity)
	{
		this.activity = activity;
		
		videoControl.initialize(activity, contentManager);
	}

	public VideoGLView getGlView()
	{
		return glView;
	}
	
	public boolean activateFlash(boolean flash)
	{
		return videoAR.activateFlash(flash);		
	}
	
	public boolean autofocus()
	{
		return videoAR.autofocus();		
	}
	
	public void takeCameraPicture()
	{
		videoAR.takeCameraPicture();
	}
	
	/**
	 * Must be set before either load task finishes, because both onPostExecute() methods call the
	 * listener without a null check.
	 */
	public void setListener(VideoAREventHandler listener)
	{
		this.listener = listener;
		videoAR.setListener(listener);
	}
	
	public void startLoading()
	{		
		try
		{
	   		 // Initialize the QCAR SDK:		
			initQCARTask = new InitQCARTask();
			initQCARTask.execute();
		}catch (Exception e) {
			DebugLog.error("Initializing QCAR SDK failed", e);
		}
	}

	// What to do when we are resuming
	public void onResume()
	{
		DebugLog.debug("VideoARLoader.onResume");

		// QCAR-specific resume operation
		QCAR.onResume();
		
		// We may start the camera only if the QCAR SDK has already been
		// initialized
		if (mAppStatus == CameraState.Stopped)
		{
			changeCameraState(CameraState.Running);
		}
		
		// Resume the GL view:
		if (glView != null)
		{
			glView.setVisibility(View.VISIBLE);
			glView.onResume();
		}		

		
		videoControl.reloadMovies();
	}
	
	public void onPause()
	{
		// Pause the GL view:
		if (glView != null)
		{
			glView.setVisibility(View.INVISIBLE);
			glView.onPause();

		}
		
		// Pause runs in reverse of resume. The GL view and camera stop first, then the movies are
		// saved, and QCAR.onPause() comes last.
		if (mAppStatus == CameraState.Running)
		{
			changeCameraState(CameraState.Stopped);
		}
		
		// Store the playback state of the movies and unload them:
		videoControl.saveStateAndUnload();
		
		// QCAR-specific pause operation
		QCAR.onPause();

	}

	public void onDestroy()
	{
		// Make sure we unload all movies
		videoControl.deinit();
				
		// Cancel potentially running tasks
		if (initQCARTask != null && initQCARTask.getStatus() != InitQCARTask.Status.FINISHED)
		{
			initQCARTask.cancel(true);
			initQCARTask = null;
		}

		if (loadTrackerTask != null && loadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED)
		{
			loadTrackerTask.cancel(true);
			loadTrackerTask = null;
		}

		if (initCloudRecoTask != null && initCloudRecoTask.getStatus() != InitCloudRecoTask.Status.FINISHED)
		{
			initCloudRecoTask.cancel(true);
			initCloudRecoTask = null;
		}

		// Blocks until any background step holding mShutdownLock has released it, so native
		// resources are never torn down mid-init or mid-load.
		synchronized (mShutdownLock) {
			
			// Release the native AR resources
			videoAR.deinitialize();

		}
		
		System.gc();
	}

	// Configuration changes
	public void onConfigurationChanged()
	{	
		storeScreenDimensions();
		
		// The projection matrix needs an initialized QCAR; before that only the dimensions are
		// stored.
		if (QCAR.isInitialized())
			videoAR.setProjectionMatrix();
	}

	
	
	// Initializes Application AR
	// Initializes controls, renderers, and background
	private void initApplicationAR()
	{
		// Do application initialization in native code (e.g. registering
		// callbacks, etc.)
		videoAR.initApplicationNative(mScreenWidth, mScreenHeight);
		
		// A 16-bit depth buffer with no stencil buffer.
		int depthSize = 16;
		int stencilSize = 0;
		boolean translucent = QCAR.requiresAlpha();
		
		// Initialize the GLView with proper flags
		glView = new VideoGLView(getActivity());
		glView.init(mQCARFlags, translucent, depthSize, stencilSize);

		// Setups the Renderer of the GLView
		glView.setRenderer(renderer);
		
		glThread.setGlView(glView);
	}
	

	/**
	 * Until this sets IsActive, onDrawFrame() draws nothing. It returns null if
	 * initApplicationAR() has not run yet.
	 */
	public View startView() {
		renderer.IsActive = true;
        return glView;
    }

	public void startCamera() {
		DebugLog.debug("VideoARLoader.startCamera");
		changeCameraState(CameraState.Running);
        
	}
	
	// Reads device display dimensions and stores them for later use
	private void storeScreenDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}

	/**
	 * The stored dimensions come from the display, while native code gets the screenWidth and
	 * screenHeight passed in here.
	 */
	public void setupView(int screenOrientation, int screenWidth, int screenHeight)
	{
		videoAR.setActivityPortraitMode(screenOrientation);
		storeScreenDimensions();
		videoAR.setScreenSize(screenWidth, screenHeight);
	}

	public Activity getActivity()
	{
		return activity;		
	}
	
	// An async task to initialize the QCAR SDK asynchronously.
	private class InitQCARTask extends AsyncTask<Void, Integer, Boolean>
	{
		// Initialize with invalid value:
		private int mProgressValue = -1;

		/**
		 * The lock is held for the whole init so onDestroy() cannot deinitialize QCAR partway
		 * through.
		 */
		protected Boolean doInBackground(Void... params)
		{
			// Prevent the onDestroy() method to overlap with initialization:
			synchronized (mShutdownLock)
			{
				QCAR.setInitParameters(getActivity(), mQCARFlags);

				// The loop ends on cancel, on a negative (error) value, or once progress reaches
				// 100.
				do
				{
					// QCAR.init() blocks until an initialization step is
					// complete, then it proceeds to the next step and reports
					// progress in percents (0 ... 100%)
					// A negative value indicates an error.
					// Initialization is done when progress has reached 100%.
					mProgressValue = QCAR.init();

					// Publish the progress value:
					publishProgress(mProgressValue);

					// We check whether the task has been canceled in the
					// meantime (by calling AsyncTask.cancel(true)).
					// and bail out if it has, thus stopping this thread.
				} while (!isCancelled() && mProgressValue >= 0
						&& mProgressValue < 100);

				return (mProgressValue > 0);
			}
		}

		protected void onProgressUpdate(Integer... values)
		{
			// Do something with the progress value "values[0]", e.g. update
			// splash screen, progress bar, etc.
		}

		protected void onPostExecute(Boolean result)
		{
			// Done initializing QCAR, proceed to next application
			// initialization status:

			if (result)
			{
				DebugLog.debug("InitQCARTask::onPostExecute: QCAR initialization"
						+ " successful");

				// Initialize the tracker
				if (getVideoAR().initTracker() > 0)
				{
					initApplicationAR();


					// With NoDatasetProvider there is nothing to load, so the dataset half counts
					// as done at once.
					if (!(datasetProvider instanceof NoDatasetProvider))
					{
						// Load the tracking data set:
						try
						{
							loadTrackerTask = new LoadTrackerTask();
							loadTrackerTask.execute();
						}catch (Exception e)
						{
							DebugLog.error("Loading tracking data set failed", e);
						}
					} else
						datasetLoaded = true;
					
					// Without cloud tracking, the cloud half counts as done at once.
					if (trackableProvider instanceof CloudTrackableProvider) {
						try
						{
							initCloudRecoTask = new InitCloudRecoTask();
							initCloudRecoTask.execute();
						}catch (Exception e)
						{
							DebugLog.error("Loading tracking cloud failed", e);
						}
					} else
					{
						cloudLoaded = true;
						// With no dataset to load either, no task is left to tell the listener.
						if (datasetProvider instanceof NoDatasetProvider)
							listener.onARViewInitialized(true);
					}
				} else
				{
					DebugLog.error("InitQCARTask::onPostExecute: Failed to initialize the tracker.");
					MessageBox.showFatal(getActivity(), "AR", "Failed to initialize the tracker.");
				}
			} else
			{
				String logMessage;

				// NOTE: Check if initialization failed because the device is
				// not supported. At this point the user should be informed
				// with a message.
				if (mProgressValue == -2)
				{
					logMessage = "Failed to initialize QCAR because this "
							+ "device is not supported.";
				} else
				{
					logMessage = "Failed to initialize QCAR.";
				}

				// Log error:
				DebugLog.error("InitQCARTask::onPostExecute: " + logMessage
						+ " Exiting.");

				// The fatal dialog finishes the activity once the user closes it.
				MessageBox.showFatal(getActivity(),
						"AR",
						"fatal_qcar_not_initialized");
			}
		}
	}

	// An async task to initialize remote tracking asynchronously.
	 private class InitCloudRecoTask extends AsyncTask<Void, Integer, Boolean>
	 {
	 	// Initialize with invalid value:
	 	private int mInitResult = -1;
		protected Boolean doInBackground(Void... params)
	 	{
	 		// Prevent the onDestroy() method to overlap:
	 		synchronized (mShutdownLock)
	 		{
	 			// Init Cloud Reco
	 			mInitResult = videoAR.initCloudReco(config.getConfig().getCloudAccessKey(), config.getConfig().getCloudSecretKey()); 
	 			DebugLog.debug("status" +  mInitResult);
	 			// Only INIT_SUCCESS (2) counts as success. Either error code or any other value
	 			// counts as failure.
	 			return (mInitResult == INIT_SUCCESS);
	 		} // synchronized
	 	} // doInBackground


	 	protected void onPostExecute(Boolean result)
	 	{
	 		DebugLog.debug("InitCloudRecoTask::onPostExecute: execution "
	 				+ (result ? "successful" : "failed"));
	 		
	 		if (!result)
	 		{
	 			String logMessage;
	 			
	 			if (mInitResult == INIT_ERROR_NO_NETWORK_CONNECTION)
	 			{
	 				logMessage = "Błąd. Brak dostępu do sieci.";
	 			} else if (mInitResult == INIT_ERROR_SERVICE_NOT_AVAILABLE)
	 			{
	 				logMessage = "Błąd. Serwer jest niedostępny.";
	 			} else
	 			{
	 				logMessage = "Błąd inicjalizacji";
	 			}
	 			
	 			DebugLog.error(logMessage);
	 		}
	 		
	 		// Whichever of the cloud and dataset tasks finishes last notifies the listener
	 		cloudLoaded = true;
	 		initResult &= result;
	 		if (datasetLoaded)
	 			listener.onARViewInitialized(initResult);
	 	} // onPostExecute
	 } // InitCloudRecoTask

	// An async task to load the tracker data asynchronously.
	private class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean>
	{
		DownloadException downloadDatasetException = null;
		protected Boolean doInBackground(Void... params)
		{
			// The download stays outside mShutdownLock, so a slow network does not hold up
			// onDestroy().
			try {
				
				datasetProvider.downloadDataset(config.getConfig().getDatasetName());
			} catch (DownloadException e) {
				downloadDatasetException = e;
				return false;
			}
			
			// Prevent the onDestroy() method to overlap:
			synchronized (mShutdownLock)
			{
				// Load the tracker data set:
				return  (getVideoAR().loadTrackerData(config.getConfig().getDatasetName() + ".xml") > 0);
			}
		}

		protected void onPostExecute(Boolean result)
		{
			DebugLog.debug("LoadTrackerTask::onPostExecute: execution "
					+ (result ? "successful" : "failed"));

			if (!result)
			{
				// A download failure is only logged. A native load failure also shows a fatal
				// dialog.
				if (downloadDatasetException != null)
				{
					DebugLog.error(downloadDatasetException);
				} else
				{
					DebugLog.error("Failed to load tracker data.");
					MessageBox.showFatal(getActivity(), "AR", "Failed to load data.");
				}
			} 
			
			// This is set even on failure so the listener still receives the result, including
			// false.
			datasetLoaded = true;
			initResult &= result;
			if (cloudLoaded)
				listener.onARViewInitialized(initResult);
		}
	}

	/**
	 * Synchronized so that onResume, onPause and startCamera cannot interleave state changes.
	 * Uninited is rejected here.
	 */
	private synchronized void changeCameraState(CameraState appStatus)
	{
		mAppStatus = appStatus;

		if (mAppStatus == CameraState.Stopped)
		{
			videoAR.stopCamera();
		} else if (mAppStatus == CameraState.Running)
		{
			videoAR.startCamera();

			videoAR.setProjectionMatrix();
		} else
		{
			throw new RuntimeException("Invalid application state");
		}
	}
	

	public VideoAR getVideoAR()
	{		
		return videoAR;
	}
	
	
}
