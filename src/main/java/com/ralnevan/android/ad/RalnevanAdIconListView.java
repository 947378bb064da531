package com.ralnevan.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.DialogManager;
import com.ralnevan.android.SdkManager;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.ad.controller.AdController;
import com.ralnevan.android.jp.widget.AdWebView;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringResources;
import com.ralnevan.android.utils.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Icon-list ad shown in a WebView that AdController drives. It tracks its parent activity to
 * reload the ad when that activity resumes.
 */
public class RalnevanAdIconListView extends RelativeLayout implements RalnevanAd {
	private static final String LOG_TAG = "RalnevanAdIconListView";
	private static final String URI_PATH = "/_xpromo_show_iconlist";
	private RalnevanAd.FrameId frameId;

	/*
	 * The height of the icon list layout in dp.
	 */
	private static int iconHeightDp = 48;
	/*
	 * The activity that contains this ad. This value should be used only to
	 * check if this ad still belongs to current top activity.
	 */
	private WeakReference<Activity> parentActivityRef;
	/*
	 * An callback listener to listen to RalnevanAdIconListView events.
	 */
	private RalnevanAdListener adListener;

	/*
	 * The controller that drives the web view. It reports back to this view
	 * through the callbacks defined below.
	 */
	private AdController adController;
	WebView webView;
	boolean loading;
	private boolean ready;
	/**
	 * Set by loadAd and cleared by the first onReceiveAd or onFailedToReceiveAd that reaches the
	 * caller's listener, so each loadAd yields at most one of the two.
	 */
	private boolean awaitingAd;
	
	//return the icon list height in pixels
	public static int getHeightPixels(final Activity parentActivity) {
        
        WindowManager wm = parentActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        
        //create a DisplayMetrics 
        DisplayMetrics metrics = new DisplayMetrics();
        // Rounds to nearest: 48 dp at density 1.33 is 63.84, plus 0.5 gives 64 pixels.
        display.getMetrics(metrics);
        //convert dp to pixels
        return (int)(iconHeightDp * metrics.density + 0.5f);
    }
	private ActivityStorage.ActivityListener activityListener;     
    // ///////////////////////////////////////////////////////////////////////
    // //// Constructors
    // ///////////////////////////////////////////////////////////////////////
	
	    public RalnevanAdIconListView(Context context){
	    	super(context);
	    	initWebView(context);
	    	// The frame stays INVALID until setFrameId; until then loadAd throws
	    	// IllegalArgumentException.
	    	this.setFrameId(RalnevanAd.FrameId.INVALID);
	    	updateParentFromContext(context);
	    }
	    
	    public RalnevanAdIconListView(Context context, FrameId frame){
	    	super(context);
	    	initWebView(context);
	    	this.setFrameId(frame);
	    	updateParentFromContext(context);
	    }
	    
	    public RalnevanAdIconListView(Context context, AttributeSet attrs){
	    	super(context,attrs);
	    	initWebView(context);
	    	this.setFrameId(RalnevanAd.FrameId.INVALID);
			updateParentFromContext(context);
	    }
	    
	    public RalnevanAdIconListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initWebView(context);
	        this.setFrameId(RalnevanAd.FrameId.INVALID);
	        updateParentFromContext(context);
	    }
    
	// ///////////////////////////////////////////////////////////////////////
    // //// RalnevanAd::Interface
    // ///////////////////////////////////////////////////////////////////////
    
	//return true when the ad.webView is ready
	   @Override
	   public boolean isReady() {
	        return ready;
	    }
		
		/**
	        * Instructs RalnevanAd object to start downloading an ad with current Frame ID which was set with setFrameId().
	        * <p>
	        * It starts the ad requesting process in background, and may return before the whole process finished.
	        * Error handling should be done with a RalnevanAdListener.<p>
	        * <b>CAUTION:</b>RalnevanAd download an ad in background with this method, so do not overuse it.<p>
	        * RalnevanAdIconListView object persists downloaded ad until it will be destroyed and<newline> 
	        * prevents from controlling existing ad view, so It is better to call this method once after RalnevanAdIconListView object was created,<newline>
	        * and to call it again, only if you really want to get newest ad.
	        * 
	        * @throws IllegalArgumentException is thrown when an invalid FrameId is set.
	        */
	@Override
		public void loadAd(){
				// Set before the checks so the SDKException failure below still passes the
				// wrapper's awaitingAd test.
				awaitingAd = true;
				try{
					//throws SDKException when the Ralnevan system is not initialized
					SdkManager.getInstance().checkInitialized();
					
				// Checked after initialization, so an uninitialized system reaches the listener
				// while an invalid frame throws to the caller.
				if (frameId == RalnevanAd.FrameId.INVALID) {
					throw new IllegalArgumentException(
							"FrameId is not valid value."
									+ "  Please call RalnevanAdIconListView.setFrameId() or RalnevanAdRequest.setFrameId()"
									+ " before RalnevanAdIconListView.loadAd().");
				}
				
		        // add path and query parameters to base URL
		        Uri.Builder builder = Uri.parse(ServerConfig.getInstance().getServerUrl()).buildUpon();
		        // path replaces any path in the server URL. frame_id is the enum ordinal, so
		        // reordering FrameId constants changes the value sent.
		        builder.path(URI_PATH)
		                .appendQueryParameter("frame_id", String.valueOf(frameId.ordinal()));
				
				adController.loadAdUrl(builder.build().toString());
				}
				//Exception is thrown
				catch (SDKException e)
				{
					Logger.error(LOG_TAG, "Ralnevan system is not ready.  Please call Ralnevan.initialize() first.");
					if (adListener != null) {
						adListener.onFailedToReceiveAd(this, ErrorCode.INTERNAL_ERROR);
					}
				}
				// Runs on success and after SDKException alike; ready becomes true only when the
				// controller calls setReady.
				loading =  true;
		    	ready = false;
		}
		
/**
    * Sets a particular listener for the corresponding callbacks.
    * 
    * @param adListener listener for RalnevanAdIconList callbacks.
    */
	@Override
	public void setAdListener(final RalnevanAdListener adListener) {
		if(adListener == null)
		{
			this.adListener = null;
		}
		else
		{
			// The wrapper always forwards dismiss, leave and present; receive and failure pass
			// only while awaitingAd is set. The caller's listener is kept in a final field.
			this.adListener = new RalnevanAdListener(){
				final RalnevanAdListener listener = adListener; 

				@Override
				public final void onDismissScreen(RalnevanAd ad) {
					listener.onDismissScreen(ad);
				}

				@Override
				public final void onFailedToReceiveAd(RalnevanAd ad, ErrorCode error) {
					if (awaitingAd) {
						listener.onFailedToReceiveAd(ad, error);
						awaitingAd = false;
					}
				}
				
				@Override
				public final void onLeaveApplication(RalnevanAd ad) {
					listener.onLeaveApplication(ad);
				}

				@Override
				public final void onPresentScreen(RalnevanAd ad) {
					listener.onPresentScreen(ad);
				}

				@Override
				public final void onReceiveAd(RalnevanAd ad) {
					if (awaitingAd) {
						listener.onReceiveAd(ad);
						awaitingAd = false;
					}
				}
			};
		}
		
	}

	/**
    * Stops all actions of this RalnevanAdIconListView object, <newline>
    * especially aborts to download an ad, for loadAd() called just before,<newline> 
    * in background if not finished.
    */
	@Override
	public void stopLoading() {
		adController.stop();
		loading = false;		
	}
	
	//override onDraw method
	    @Override
	    protected void onDraw(Canvas canvas) {
	        // Follows the top activity if the view moved. Lookup errors, for instance before
	        // ActivityStorage is set up, are ignored so drawing still happens.
	        try {
	            Activity topActivity = ActivityStorage.getInstance().getCurrentActivity();
	            if (getParentActivity() != topActivity) {
	                setParentActivity(topActivity);
	            }
	        } catch (Exception e) {
	            // ignored
	        }
	        super.onDraw(canvas);
	    }
	    
		/**
	    * Specifies web frame identifier set and to get for this object instance.
	    *
	    * @param frameId
	    */
		//----------- get/set for RalnevanAd.FrameId -----------//
	    public void setFrameId(RalnevanAd.FrameId frameId)
	    {
			this.frameId = frameId;	    	
	    }
	    
	    public RalnevanAd.FrameId getFrameId()
	    {
	    	return frameId;
	    }
	    
	    //----------- update/get/ Activity -----------//
	    private void updateParentFromContext(Context context) {
	        if (context == null) {
	            setParentActivity(null);
	            return;
	        }
	        
	        Activity parentActivity = null;
	        try {
	            // Non-activity contexts, such as an application context, leave the parent null, so
	            // onResume and onDestroy never match it.
	            parentActivity = (Activity)context;
	        } catch (ClassCastException ce) {
	            // ignore
	        }
	        setParentActivity(parentActivity);
	    }
	    
	    private void setParentActivity(Activity parentActivity) {
	    	Logger.debug(LOG_TAG, "updated parent activity:" + parentActivity);
	        // Weak so this view does not keep the activity alive; getParentActivity may return
	        // null once it is collected.
	        parentActivityRef = new WeakReference<Activity>(parentActivity);
	    }
	    
	    final Activity getParentActivity() {
	    	return parentActivityRef.get();
	    }
	    
	    /*
	     * Reloads the ad: steps back over data error pages in the history, or
	     * reloads the icon list page if it is currently shown.
	     */
	    private void reloadAd() {
	        if (webView != null) {
	            Logger.debug(LOG_TAG, "reloading ad:" + webView.getUrl());
	            // On an error page, step back past every consecutive data: entry to the one before
	            // them. With history [icon list, data, data] and index 2, steps ends at 2 and the
	            // view returns to the icon list. A null URL counts as data too.
	            if (isDataHtmlUrl(webView.getUrl())) {
	                WebBackForwardList history = webView.copyBackForwardList();
	                int currentIndex = history.getCurrentIndex();
	                int steps;
	                for (steps = 1; steps <= currentIndex; steps++) {
	                    WebHistoryItem item = history.getItemAtIndex(currentIndex - steps);
	                    if (item == null || !isDataHtmlUrl(item.getUrl())) {
	                        break;
	                    }
	                }
	                Logger.debug(LOG_TAG, "goBackOrForward(-" + steps + ")");
	                webView.goBackOrForward(-steps);
	                loading = true;
	                return;
	            }
	            // Only the icon-list page is reloaded; any other page the view navigated to stays.
	            if (isIconListUrl(webView.getUrl())) {
	                Logger.debug(LOG_TAG, "reloading...");
	                webView.reload();
	                loading = true;
	            } else {
	                Logger.debug(LOG_TAG, "dont reload.");
	            }
	        }
	    }
	    
/**
	    * Creates the web view and its AdController, and adds the web view
	    * to this object's view hierarchy.
	    */
	    private void initWebView(Context context) {
	        // Create the AdWebView and layout
	        webView = new AdWebView(context);
	        // Fully transparent, so the layout behind shows where the page draws nothing.
	        webView.setBackgroundColor(Color.TRANSPARENT);
	        
	        // Use a software layer.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            // setLayerType exists only from API 11, so older devices skip it.
	            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        }
	        
	        //create AdController from webView member
	        adController = new AdController(webView, new AdController.Callbacks() {
	        
	    	//update loading and ready	
	            public final void onLoadingStarted() {
	                loading = true;
	            }
	                
	            public final void setReady(boolean r) {
	                ready = r;
	            }
	            
	            public final boolean isReady() {
	                return RalnevanAdIconListView.this.isReady();
	            }
	            
	            public final void onLoadFailed() {
	            }
	            
	            //return AdListener
	            public final RalnevanAdListener getAdListener() {
	            	return adListener;
	            }
	   		
	            //return RalnevanAd
	            public final RalnevanAd getAd() {
	                return RalnevanAdIconListView.this;
	            }
	            
	            //check whether the url is a IconList Html url
	            public final boolean isAdUrl(String url) {
	                return isIconListUrl(url);
	            }
	            
	            public final void showErrorPage(WebView view) {
	                // This loads a data:text/html page, which isDataHtmlUrl recognizes, so
	                // reloadAd steps back over it instead of reloading the error page.
	                view.loadData(
	                        TextUtils.buildMessageHtml(
	                                StringResources.getString("ネットワークエラー"),
	                                StringResources.getString("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。"),
	                                false),
	                        "text/html; charset=utf-8",
	                        "UTF-8");
	            }
	            
	            public final void showErrorDialog(WebView view) {
	                try {
	                    String title = StringResources.getString("ネットワークエラー");
	                    String message = StringResources.getString("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
	                    String ok = StringResources.getString("OK");
	                    DialogManager.getInstance().showAlert(title, message, ok, null);
	                    // Stops the failed load after the alert; any failure here is only logged.
	                    view.stopLoading();
	                } catch (Exception e) {
	                    Logger.error(LOG_TAG, "Could not show network error dialog.");
	                }
	            }

	        });
	        //Create a WebClient
	        webView.setWebViewClient(adController);
	        webView.setVerticalScrollbarOverlay(true);
	        webView.setVerticalScrollBarEnabled(false);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	            // setOverScrollMode exists only from API 9.
	            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	        }
	        
	        // Layout the UI
	        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT,
	                RelativeLayout.LayoutParams.FILL_PARENT);
	        rllp.setMargins(0, 0, 0, 0);
	        addView(webView, rllp);
	    }
	    
	    //check whether it is IconList url

	    private static boolean isIconListUrl(String url) {
	        if (url == null) {
	            return false;
	        }
	        boolean result = false; 
	        Uri uri = Uri.parse(url);
	        if (uri != null) {
	            // Only the path is compared; host and query are ignored.
	            result = URI_PATH.equals(uri.getPath());
	        }
	        return result;
	    }

	    
	    /*
	     * Registers an activity listener when this view gets attached to a window.
	     * 
	     * @see android.view.View#onAttachedToWindow()
	     */
	    @Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();
	        
	        try {
	            // Created once and reused across reattachments. onResume reloads, and onDestroy
	            // drops the parent and unregisters, each only for the parent activity.
	            if (activityListener == null) {
	                activityListener = new ActivityStorage.ActivityListener() {
	                    @Override
	                    public void onResume(Activity activity) {
	                        if (getParentActivity() == activity) {
	                            reloadAd();
	                        }
	                    }

	                    @Override
	                    public void onDestroy(Activity activity) {
	                        if (getParentActivity() == activity) {
	                            setParentActivity(null);
	                            detachActivityListener();
	                        }
	                    }
	                };
	            }
	            // When ActivityStorage is not initialized the listener is not registered, so
	            // resumes never trigger reloadAd.
	            if (ActivityStorage.isInitialized()) {
	            	ActivityStorage.getInstance().addListener(activityListener);
	            }
	        } catch (IllegalStateException e) {
	            Logger.warn(LOG_TAG, "Ralnevan system is not initialized.", e);
	        }
	    }
	    

	    
	    
	    //remove the ActivityListener when this View is detached
	    @Override
	    protected void onDetachedFromWindow() {
	        super.onDetachedFromWindow();
	        // Unregisters so ActivityStorage stops holding the listener, which references this
	        // view.
	        detachActivityListener();
	    }
	    
	    static boolean isDataHtmlUrl(final String url) {

	        // a null URL is treated as a data URL
	        return (url == null || url.startsWith("data:text/html;"));
	    }
	    
	    final void detachActivityListener() {
	        try {
	            if (activityListener != null) {
	                if (ActivityStorage.isInitialized()) {
	                    ActivityStorage.getInstance().removeListener(activityListener);
	                }
	                // Nulled after removal, so later calls do nothing and onAttachedToWindow
	                // builds a new listener.
	                activityListener = null;
	            }
	        } catch (IllegalStateException e) {
	            Logger.warn(LOG_TAG, "Ralnevan system is not initialized.", e);
	        }
	    }
	    
}
