/*
 * Turns tracking, loading, fullscreen and lifecycle callbacks into triggers of one hierarchical
 * stateless4j machine. The machine's entry and exit actions switch the scanner and rendering,
 * create and destroy the ContentHolder, activate or deactivate media packs on the GL thread, and
 * drive the listener's overlays and messages. Callers store the detected trackable before firing,
 * because guards and entry actions read it, while the holder is made on entry to Preparing and
 * dropped by destroyContext. Connection errors show a message for a fixed time through a Timer
 * task that posts back to the GUI handler. The listener must be set before the first trigger,
 * since actions call it without a null check.
 */
package com.seltatix.VideoAR;

import android.os.Build;
import android.os.Handler;

import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.networking.PingJson;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.other.GLThread;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.VideoAR.trackables.FullscreenState;
import com.seltatix.VideoAR.trackables.Trackable;
import com.seltatix.VideoAR.trackables.TrackableContext;
import com.seltatix.androidutils.BestAsyncTask;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.DeviceInfoProvider;
import com.seltatix.androidutils.Utils;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import org.customsoft.stateless4j.StateMachine;
import org.customsoft.stateless4j.delegates.Action;
import org.customsoft.stateless4j.delegates.Action1;
import org.customsoft.stateless4j.delegates.Action2;
import org.customsoft.stateless4j.delegates.Func;
import org.customsoft.stateless4j.transitions.Transition;

/**
 * Keep current data and manage videoARLoader when particular content is shown
 *
 */

public class ContentManager
{
	/**
	 * Preparing, External, Active and the two Fullscreen states are substates of WithContent, so
	 * moving among them skips WithContent's entry and exit; Pausing is a substate of Losing, which
	 * lies outside WithContent.
	 */
	private enum State
	{
		None,
		Inactive,
		Scanning,
		NetError,
		Preparing,
		WithContent,
		Active,
		Fullscreen,
		FullscreenMinimizable,
		FullscreenClosable,
		Pausing,
		Losing,
		External,
	}
	
	/**
	 * A trigger not permitted in the current state or any of its superstates is only logged by the
	 * unhandled-trigger action rather than raising.
	 */
	public enum Trigger
	{
		EnableProcessing,
		DisableProcessing,
		TrackableDetected,
		TrackableLost,
		ContentPrepared,
		PausingTimeElapsed,
		LosingTimeElapsed,
		ConnectionErrorMessageTimeElapsed,
		OpenFullscreen,
		MinimizeFullscreen,
		CloseFullscreen,
		ActivityPaused,
		ConnectionError,
		ExternalOpened,
		ExternalClosed,
	}
	

    /**
     * Set by onTrackableDetected and cleared by onTrackableLost and on entry to External; guards
     * and entry actions assert it is present, so it must be set before TrackableDetected is fired.
     */
    private Optional<Trackable> detectedTrackable = Optional.absent();
	
    @Inject Provider<ContentHolder> contentHolderProvider;
    /**
     * Present from Preparing's entry until destroyContext; each Preparing entry takes a fresh
     * instance from contentHolderProvider.
     */
    private Optional<ContentHolder> contentHolder = Optional.absent();
    private Handler onGuiHandler = new Handler();
    @Inject private VideoARLoader videoARLoader;
    private Timer trackingTimer = new Timer();
    private VideoAREventHandler listener;
    /**
     * Non-null only while a NetError timeout is scheduled; cleared when it fires or on NetError's
     * exit.
     */
    private TimerTask netErrorMessageTask ;
    @Inject private IContentProvider contentProvider;
    @Inject private ApkContentProvider apkDataProvider;
    @Inject private ITrackableProvider trackableProvider;
    @Inject private Networker networker;
    @Inject private ApkContentConfig config;
    @Inject private GLThread glThread;
    @Inject private DeviceInfoProvider deviceInfoProvider;
	/**
	 * Starts in Inactive without running Inactive's entry action, so the scanner is untouched
	 * until a trigger moves the machine.
	 */
	private StateMachine<State,Trigger> stateMachine = new StateMachine<State, Trigger>(State.Inactive);
	
    /**
     * Delay in milliseconds, as passed to Timer.schedule, before NetError returns to Scanning.
     */
    private final static int ConnectionErrorMessageTime = 4000;

	public VideoAREventHandler getListener() 
	{
		return listener;
	}
	
	/**
	 * Configure calls declare checked exceptions, so any failure while building the machine is
	 * rethrown unchecked and construction fails.
	 */
	public ContentManager()
    {
		super();
		
		try {
		stateMachine.Configure(State.Inactive)
			.Permit(Trigger.EnableProcessing, State.Scanning)
			.OnEntry(new Action() 
			{	
				@Override
				public void doIt() 
				{
					// The GL work is only queued, so the listener may be told processing is
					// disabled before the scanner has actually stopped.
					destroyContext();
					setProcessingEnabledInternal(false);
					listener.onAfterProcessingDisabled();
				}
			});
		
		
		stateMachine.Configure(State.Scanning)
			.Permit(Trigger.TrackableDetected, State.Preparing)
			.Permit(Trigger.DisableProcessing, State.Inactive)
			.Permit(Trigger.ConnectionError, State.NetError)
			.PermitReentry(Trigger.EnableProcessing)
			.OnEntry(new Action() {
				@Override
				public void doIt() 
				{
					// Entering Scanning drops any content and restarts the scanner, including on
					// re-entry through EnableProcessing.
					listener.setScanningOverlay();
					destroyContext();
					setProcessingEnabledInternal(true);
					
					// A trackable stored while the machine could not take TrackableDetected, for
					// example during NetError, is picked up here and moves the machine straight on
					// to Preparing.
					if (detectedTrackable.isPresent())
					{
						Fire(Trigger.TrackableDetected);
					}
				}
			});
		
		stateMachine.Configure(State.NetError)
			.Permit(Trigger.ConnectionErrorMessageTimeElapsed, State.Scanning)
			.Permit(Trigger.ActivityPaused, State.Scanning)
			.OnEntry(new Action() {
				@Override
				public void doIt() 
				{
					// After 4000 ms the task fires ConnectionErrorMessageTimeElapsed, unless
					// ActivityPaused leaves NetError first and the exit below cancels it.
					createConnectionErrorTimer();
					listener.onDataLoadError();
				}
			})
			.OnExit(new Action() 
			{	
				@Override
				public void doIt() {
					listener.setScanningOverlay();
	                if (netErrorMessageTask != null)
	                {
	                	netErrorMessageTask.cancel();
	                	netErrorMessageTask = null;
	                }
				}
			});

		stateMachine.Configure(State.WithContent)
			.OnEntry(new Action() {
				@Override
				public void doIt() 
				{
					Assert.assertTrue(detectedTrackable.isPresent());
					// The scanner stays off while content is prepared or shown. Pausing's exit
					// turns it back on; both go through the GL thread, so they keep their order.
					glThread.queueEvent(new Runnable() { public void run() { videoARLoader.getVideoAR().setScannerEnabled(false); }});
				}
			})
			.OnExit(new Action() {
				@Override
				public void doIt() 
				{
					Assert.assertTrue(contentHolder.isPresent());
					// The name is read now because a following Scanning entry runs destroyContext
					// and clears contentHolder before the queued GL runnable executes.
					final String name = contentHolder.get().getTrackableName();
			    	glThread.queueEvent(new Runnable()
			    	{
			    		@Override
			    		public void run()
			    		{
			    			deactivateMediaPack(name);
			    		}
			    	});
						
				}
			});
			
		
		stateMachine.Configure(State.Preparing)
			.SubstateOf(State.WithContent)
			.Permit(Trigger.ContentPrepared, State.Active)
			.Permit(Trigger.ExternalOpened, State.External)
			.Permit(Trigger.TrackableLost, State.Scanning)
			.Permit(Trigger.ActivityPaused, State.Scanning)
			.Permit(Trigger.DisableProcessing, State.Inactive)
			.Permit(Trigger.ConnectionError, State.NetError)		

			.OnEntry(new Action() 
			{	
				@Override
				public void doIt() 
				{
					Assert.assertTrue(detectedTrackable.isPresent());
					final String trackableName = detectedTrackable.get().getName();
					listener.setLoadingOverlay(trackableName);
					
					// Every path into Preparing passes through Scanning's entry or Losing's exit,
					// both of which call destroyContext, so the previous holder is already
					// released here.
					contentHolder = Optional.of(contentHolderProvider.get());
					contentHolder.get().setHandler(ContentManager.this);
					
					// Preparation completes through onContentReady, which fires ContentPrepared
					// only when the pack's trackable name matches this holder's.
					contentHolder.get().prepareNewContent(trackableName);
					// A ping is sent for each preparation, including a switch from Losing to a
					// different trackable.
					sendPing(trackableName);
				}
			});
		
		stateMachine.Configure(State.External)
			.SubstateOf(State.WithContent)
			.OnEntry(new Action() 
			{	
				@Override
				public void doIt() 
				{
					Assert.assertTrue(detectedTrackable.isPresent());
					Assert.assertTrue(contentHolder.isPresent());
					
		    		contentHolder.get().resume();
		    		listener.onContentDisplayed(contentHolder.get().getTrackableName(), contentHolder.get().getType());
		    		
		    		// Clearing the trackable means the Scanning entry after ExternalClosed does
		    		// not jump back into Preparing for the same marker; the loader stays paused
		    		// until the exit below resumes it.
		    		detectedTrackable = Optional.absent();
		    		
		    		videoARLoader.onPause();
				}
			})
			.OnExit(new Action() 
			{	
				@Override
				public void doIt() 
				{
					videoARLoader.onResume();
					listener.onExternalClosed();
				}
			})
			.Permit(Trigger.ExternalClosed, State.Scanning);
		
		
		stateMachine.Configure(State.Active)
			.SubstateOf(State.WithContent)
			.OnEntry(new Action() 
			{	
				@Override
				public void doIt() 
				{
					Assert.assertTrue(detectedTrackable.isPresent());
					Assert.assertTrue(contentHolder.isPresent());
					final String trackableName = detectedTrackable.get().getName();
			    	contentHolder.get().resume();
			    	listener.onContentDisplayed(contentHolder.get().getTrackableName(), contentHolder.get().getType());

			    	glThread.queueEvent(new Runnable()
			    	{
			    		@Override
			    		public void run()
			    		{
			    			// Activation is queued on glThread, the same thread WithContent's exit
			    			// uses for deactivation, so the two run in the order the states
			    			// change.
			    			activateMediaPack(trackableName);
			    		}
			    	});
				}
			})
			.Permit(Trigger.ActivityPaused, State.Scanning)
			.Permit(Trigger.OpenFullscreen, State.FullscreenMinimizable)
			.PermitDynamic(Trigger.TrackableLost, new Func<State>() 
				{	
					@Override
					public State call() {
						// With auto fullscreen, losing the marker opens a closable fullscreen view
						// of the same content; otherwise Pausing is entered, which leaves
						// WithContent and so deactivates the media pack.
						return config.getFeatures().isAutoFullscreen() ? State.FullscreenClosable : State.Pausing;
					}
				});
		
		stateMachine.Configure(State.Losing)
			.OnEntry(new Action()
			{
				@Override
				public void doIt() 
				{
					listener.setScanningOverlay();
					// Losing and Pausing are entered only from Active, so the holder still exists
					// when its timers are scheduled.
					contentHolder.get().scheduleTimers();
				}
			})
			.Permit(Trigger.ActivityPaused, State.Scanning)
			.Permit(Trigger.DisableProcessing, State.Inactive)
			.Permit(Trigger.LosingTimeElapsed, State.Scanning)
			.PermitDynamic(Trigger.TrackableDetected, new Func<State>()
				{
					@Override
					public State call()
					{
						Assert.assertTrue(detectedTrackable.isPresent());
						Assert.assertTrue(contentHolder.isPresent());
						String name = detectedTrackable.get().getName();
						// Example: holder for "A"; detecting "A" again gives Active and reuses the
						// loaded content, while "B" gives Preparing and Losing's exit destroys the
						// "A" holder first.
						return name.equals(contentHolder.get().getTrackableName()) ? State.Active : State.Preparing;
					}
				})
			.OnExit(new Action1<Transition<State,Trigger>>()
				{
					@Override
					public void doIt(Transition<State, Trigger> transition) 
					{
						contentHolder.get().cancelTimers();
						// Only a return to Active keeps the holder, which is resumed; an exit to
						// Scanning, Inactive or Preparing destroys it.
						if (transition.getDestination() != State.Active)
						{
							destroyContext();
						}
						else
						{
							Assert.assertTrue(contentHolder.isPresent());
							contentHolder.get().resume();
						}
					}
				});
		
		stateMachine.Configure(State.Pausing)
			.SubstateOf(State.Losing)
			.Permit(Trigger.PausingTimeElapsed, State.Losing)
			.OnExit(new Action() {
				@Override
				public void doIt() 
				{
					// Leaving Pausing, whether to Losing or out of Losing entirely, pauses the
					// content and turns back on the scanner and rendering that WithContent's entry
					// disabled.
					contentHolder.get().pause();
					//enable scanning
					setProcessingEnabledInternal(true);	
				}
			});
		
		
		stateMachine.Configure(State.Fullscreen)
			.SubstateOf(State.WithContent)
			.Permit(Trigger.CloseFullscreen, State.Scanning)
			.OnEntry(new Action() 
			{
				@Override
				public void doIt() 
				{
					Assert.assertTrue(contentHolder.isPresent());
					// Runs only when coming from outside both fullscreen substates, such as Active
					// via OpenFullscreen or TrackableLost, not when switching from minimizable to
					// closable.
					videoARLoader.getVideoAR().openFullscreen(0);
				}
			})
			.OnExit(new Action1<Transition<State,Trigger>>() 
			{
				@Override
				public void doIt(Transition<State, Trigger> transition) 
				{
					// Runs only when both fullscreen substates are left: going back to Active
					// (MinimizeFullscreen or TrackableDetected) minimizes, and going to Scanning
					// (CloseFullscreen) closes.
					if (transition.getTrigger() == Trigger.MinimizeFullscreen || transition.getTrigger() == Trigger.TrackableDetected)
					{
						videoARLoader.getVideoAR().minimizeFullscreen();
					}
					
					if (transition.getTrigger() == Trigger.CloseFullscreen)
					{
						videoARLoader.getVideoAR().closeFullscreen();
					}
				}
			});

		
		stateMachine.Configure(State.FullscreenMinimizable)
			.SubstateOf(State.Fullscreen)
			
			.OnEntry(new Action() {
				@Override
				public void doIt() 
				{
					Assert.assertTrue(contentHolder.isPresent());
					listener.onFullscreenIsMinimizable();
				}
			})
			.Permit(Trigger.MinimizeFullscreen, State.Active)
			.Permit(Trigger.TrackableLost, State.FullscreenClosable);

		stateMachine.Configure(State.FullscreenClosable)
			.SubstateOf(State.Fullscreen)

			.OnEntry(new Action() {
				@Override
				public void doIt() 
				{
					Assert.assertTrue(contentHolder.isPresent());
					listener.onFullscreenIsClosable();
				}
			})
			.PermitDynamic(Trigger.TrackableDetected, new Func<State>()
				{
					@Override
					public State call()
					{
						Assert.assertTrue(detectedTrackable.isPresent());
						Assert.assertTrue(contentHolder.isPresent());
						String name = detectedTrackable.get().getName();
						// Example: closable fullscreen of "A"; detecting "A" gives Active when
						// auto-minimize is on, else FullscreenMinimizable, and any other name
						// keeps FullscreenClosable.
						return name.equals(contentHolder.get().getTrackableName()) ? (config.getFeatures().isAutoMinimize() ? State.Active : State.FullscreenMinimizable) : State.FullscreenClosable;
					}
				})
			;

		stateMachine.OnUnhandledTrigger(new Action2<State,Trigger>() 
		{
			@Override
			public void doIt(State state, Trigger trigger) throws Exception 
			{
				// Triggers such as ActivityPaused in fullscreen, or EnableProcessing from onResume
				// outside Inactive and Scanning, land here and are otherwise ignored.
				DebugLog.debug("Unhandled trigger " + trigger + " while in state: " + state);
			}
		});

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

    }
	
	private void sendPing(final String trackableName) 
	{
		BestAsyncTask pingProcess = new BestAsyncTask(){

			@Override
			protected void onBackground() throws Exception
			{
		        // The ping is built and sent in the task's background step, with test set for
		        // non-production builds.
		        PingJson json = new PingJson();
		        
		        json.setApplicationName(config.getConfig().getApplicationName() + "-" + deviceInfoProvider.getAppVersion());
		        json.setClientName(config.getConfig().getClientName());
		        json.setPlatformVersion(config.getConfig().getPlatformVersion());
		        json.setDeviceModel(deviceInfoProvider.getDeviceModel());
		        json.setDeviceOS("Android");
		        json.setDeviceOSVersion(Build.VERSION.SDK);
		        json.setGuid(deviceInfoProvider.getDeviceId());
		        json.setTest(config.getConfig().isProductionVersion() == false);
		        
				// The pattern has no zone designator, so the time is written in the device's
				// default time zone without a suffix.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
		        
		        json.setTriggerTime(dateFormat.format(new Date()));
		        
		        json.setTriggerName(trackableName);
		        
		        ContentManager.this.networker.sendPing(json);
			}
			
			@Override
			protected void onException(){
				try {
					// Rethrowing the task's stored failure lets it be caught and logged as a
					// warning, so a failed ping leaves the state machine untouched.
					rethrowExceptions();
				} catch (Exception e) {
					DebugLog.warning(Utils.exceptionToString(e));
				}
			}};
			
			pingProcess.run();
	}

	public void Fire(Trigger trigger)
	{
		try {
			// States are compared so only real changes are logged; a re-entry of Scanning keeps
			// the same state and logs nothing.
			State before = stateMachine.getState();
			DebugLog.debug("Fire trigger " + trigger);
			stateMachine.Fire(trigger);
			State after = stateMachine.getState();
			if (before != after)
			{
				DebugLog.debug("Entered state: " + stateMachine.getState() + " Previous: " + before);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
    private void createConnectionErrorTimer() {
        // Any earlier timeout is cancelled so at most one task can fire
        // ConnectionErrorMessageTimeElapsed.
        if (netErrorMessageTask != null) {
            netErrorMessageTask.cancel();
            netErrorMessageTask = null;
        }
        // The task runs on the Timer thread, so it posts to the GUI handler and the trigger fires
        // on that handler's thread. The field check skips firing once NetError's exit has
        // cancelled the task and nulled or replaced the field.
        netErrorMessageTask = new TimerTask() {
            @Override
            public void run() {
                final TimerTask task = this;
                onGuiHandler.post(new Runnable() {

                    public void run() {
                        DebugLog.info("ContentManager. pause context timer tick");
                        if (netErrorMessageTask == task) {
                            netErrorMessageTask.cancel();
                            netErrorMessageTask = null;
                    		Fire(Trigger.ConnectionErrorMessageTimeElapsed);
                        }
                    }
                });

            }
        };
        trackingTimer.schedule(netErrorMessageTask, ConnectionErrorMessageTime);
    }
    
    public void onConnectionError(int errorCode)
    {
    	// Every connection error fires the same trigger, which moves to NetError only from
    	// Scanning or Preparing and is logged elsewhere.
    	Fire(Trigger.ConnectionError);
    }
    
    public void onUpdateAppNeeded()
    {
    	listener.showMessage("Zaktualizuj aplikację do najnowszej wersji.");
    }
    
    public boolean onBackPressed()
    {
    	boolean processed = false;
    	// Returns true only when back closed a closable fullscreen or an external view.
    	if (stateMachine.IsInState(State.FullscreenClosable))
    	{
    		Fire(Trigger.CloseFullscreen);
    		processed = true;
    	}
    	else if (stateMachine.IsInState(State.External))
    	{
    		Fire(Trigger.ExternalClosed);
    		processed = true;
    	}
    	return processed;
    }
    
    public void onOtherError(int errorCode)
    {
    	// Codes other than these four show no message.
    	if (errorCode == VideoARLoader.UPDATE_ERROR_UPDATE_SDK)
    	{
    		listener.showMessage("Zaktualizuj aplikację do najnowszej wersji.");
    	}
    	else if (errorCode == VideoARLoader.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE)
    	{
    		listener.showMessage("Do działania aplikacji wymagana jest poprawnie ustawiona data i godzina w systemie. Ustaw datę i godzinę na aktualny czas.");
    	}
    	else if (errorCode == VideoARLoader.UPDATE_ERROR_PROJECT_SUSPENDED || errorCode == VideoARLoader.UPDATE_ERROR_AUTHORIZATION_FAILED)
    	{
    		listener.showMessage("Wystąpił błąd serwera.");
    	}
    }


	public void setListener(VideoAREventHandler handler) 
	{
		listener = handler;
	}
    
	/**
	 * The trackable is stored before firing because Preparing's entry and the TrackableDetected
	 * guards read its name; in states without that trigger it stays stored until Scanning's entry
	 * uses it.
	 */
	public void onTrackableDetected(String name)
	{
		DebugLog.info("ContentManager.onTrackableDetected: " + name);
		assert !detectedTrackable.isPresent();
		detectedTrackable = Optional.of(new Trackable(name));
		Fire(Trigger.TrackableDetected);
	}
	
	/**
	 * Cleared before firing, so states entered on this trigger see no trackable.
	 */
	public void onTrackableLost(String name)
	{
		DebugLog.info("ContentManager.onTrackableLost: " + name);
		detectedTrackable = Optional.absent();
		Fire(Trigger.TrackableLost);
	}
	
    /**
     * Does nothing when no holder exists, so the several actions that call it may overlap.
     */
    private void destroyContext() 
    {
    	DebugLog.info("ContentManager.destroyContext");
    	if (contentHolder.isPresent())
    	{
    		contentHolder.get().destroyContext();
    		contentHolder = Optional.absent();
    	}
	}
    
    public void onSwipe(Swipe swipe)
    {
    	DebugLog.debug("ContentManager.onSwipe " + swipe.name());
    	// Input arriving with no holder is dropped.
    	if (contentHolder.isPresent())
    	{
    		contentHolder.get().onSwipe(swipe);
    	}
    }
    
	public void onPause() 
	{
		// Returns to Scanning from NetError, Preparing, Active, Pausing or Losing; in other states
		// it is only logged.
		Fire(Trigger.ActivityPaused);
	}
	
	public void onResume() 
	{
		DebugLog.info("ContentManager.onResume");
		if (contentHolder.isPresent())
		{
			contentHolder.get().resume();
		}
		
		DebugLog.info("ContentManager: Machine is in state: " + stateMachine.getState());
		// EnableProcessing leaves Inactive or restarts Scanning, and ExternalClosed then leaves
		// External; each is only logged in states without it.
		Fire(Trigger.EnableProcessing);
		Fire(Trigger.ExternalClosed);

	}
	public void onDestroy() 
	{
		DebugLog.info("ContentManager.onDestroy");
		destroyContext();
	}
		
	public void onContentReady(TrackableContext context) 
	{
		DebugLog.info("ContentManager.onContentReady: " + context.getPack().getTrackableName());

		// A ready notification for any other trackable, such as one loaded before a switch, is
		// ignored.
		if (contentHolder.isPresent() && context.getPack().getTrackableName().equals(contentHolder.get().getTrackableName()))
		{
			Fire(Trigger.ContentPrepared);
		}
	}

	public void minimizeFullscreen() 
	{
		Fire(Trigger.MinimizeFullscreen);
	}

	public void openFullscreen(FullscreenState fullscreenState) 
	{
		Fire(Trigger.OpenFullscreen);
	}

	public boolean closeFullscreen() 
	{
		boolean processed = false;
		// IsInState also matches both fullscreen substates, and either one closes to Scanning.
		if (stateMachine.IsInState(State.Fullscreen))
		{
			Fire(Trigger.CloseFullscreen);
			processed = true;
		}
		return processed;
	}

	public void onFullscreenOpened() 
	{
	}

	public void onFullscreenClosed() 
	{
	}

	public void onClick() 
	{
    	if (contentHolder.isPresent())
    	{
    		DebugLog.info("ContentManager.onClick: " + contentHolder.get().getTrackableName());
    		contentHolder.get().onClick();
    	}
	}

	/**
	 * Texture loading is delegated to the APK content provider.
	 */
	public Texture getTexture(String textureId)
	{
		
		return apkDataProvider.loadTexture(textureId);
	}

	public void videoPlayingInFullscreen(String path) 
	{
		Fire(Trigger.ExternalOpened);
	}

    public void registerTrackable(String trackableName, String metadata) 
    {
    	// Requires the injected trackable provider to be a CloudTrackableProvider, otherwise the
    	// cast throws ClassCastException; request failures are rethrown unchecked.
    	CloudTrackableProvider provider = (CloudTrackableProvider) trackableProvider;
    	
		try {
			provider.registerContent(trackableName, metadata);
		} catch (RequestException e) {
			throw new RuntimeException(e);
		}
    }

	public void setProcessingEnabled(boolean enabled) 
	{
		if (enabled)
		{
			Fire(Trigger.EnableProcessing);
		}
		else
		{
			Fire(Trigger.DisableProcessing);
		}
	}
	
	public void setProcessingEnabledInternal(final boolean enabled)
	{
		// The change runs on the GL view's thread after this method returns, so callers cannot
		// rely on it having taken effect yet.
		videoARLoader.getGlView().queueEvent(new Runnable()
		{
			@Override
			public void run() 
			{
				videoARLoader.getVideoAR().setScannerEnabled(enabled);
				videoARLoader.getVideoAR().setRenderingEnabled(enabled);
			}
		});

	}

	/**
	 * Implemented in native code; within this class only activateMediaPack and deactivateMediaPack
	 * are called, each from a runnable queued on glThread.
	 */
	public native void unloadContent(String trackableName);
	
	public native void setContentType(String trackableName, String contentType);
	
	public native void activateMediaPack(String trackableName);
	
	public native void deactivateMediaPack(String trackableName);

	public native void onTouchMove(float x, float y);
	
	public native void changeGalleryImage(String trackableName, Texture texture);

	public native void adjust(int x);
	
	public native void adjust2(int x);
	
	public native void regenerateTexture(String trackableName);

}
