/*
 * Shows a map page in a WebView and closes itself when the map hands off to a maps app, the
 * session expires, or a local "HCMAP_VIEW" broadcast carries action "close". The URL comes from
 * the static strMapURL, which must be set before this screen starts. onCreate loads that URL only
 * when a connection exists; otherwise it shows a reusable, non-cancelable alert with a Refresh
 * button. Each WebView touch first checks the connection and then renews or expires the stored
 * session. The close paths clear strMapURL and the WebView cache and history, and onDestroy
 * unregisters the receiver and drops the alert.
 */
package com.ixrelia.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class HCMapViewController extends Activity implements View.OnClickListener {
	
	static final Activity mapViewController = null;
	/**
	 * Static and replaced by each onCreate, so the listeners and finishTask act on the latest
	 * screen's WebView.
	 */
	public  static WebView webViewMap= null;
	/**
	 * Read by onCreate and by isMapOrigin for geolocation, and set back to null when the screen
	 * closes. A later launch that does not set it again only logs an invalid URL and loads
	 * nothing.
	 */
	public static String strMapURL = null;
	Button buttonMapClose = null;
	/**
	 * Lets the WebViewClient callbacks reach setLoaderEnabled on the current screen.
	 */
	private static HCMapViewController hcMapViewControllerInstance;
	/**
	 * True from onCreate until onDestroy, or until a session timeout is found on focus.
	 */
	public static boolean isMapViewActive = false;

	public static AlertDialog alertConFailed = null;
	public static BroadcastReceiver broadcastReceiver;
	public static ProgressBar webViewProgressbar = null;
	public static TextView webViewProgressMessage = null;
	
	@Override
	protected void onStart() {
		super.onStart();
		Common.log("[HCMapViewController onStart]...Called...!");
	}
	
	@Override
	protected void onStop() {
		Common.log("[HCMapViewController onStop]...Called...!");
		super.onStop();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hcMapViewControllerInstance = this;
        isMapViewActive = true;
		Common.log("[HCMapViewController onCreate]...loading...!");
		
		setContentView(R.layout.website_map_view);
		webViewMap= findViewById(R.id.webViewMapId);
		buttonMapClose = findViewById(R.id.buttonWebViewMapClose);
        webViewProgressbar = findViewById(R.id.mapWebViewProgressBar);
        webViewProgressMessage = findViewById(R.id.mapWebViewProgressMessage);

		buttonMapClose.setOnClickListener(this);
		webViewMap.setLongClickable(false);

		// Returns true to consume the touch after showing the offline alert, and false after
		// dismissing any alert when online.
		final View.OnTouchListener connectionCheck = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
                Common.log("[HCMapViewController setOnTouchListener]  ");

				if (Common.isConnectionAvailable(v.getContext())) {
					Common.log("DialogInterface isRenderingMapPage [MAP PAGE]....!");
					dismissMapAlert();
					return false;
				}

				showMapAlert(v.getContext());

                return true;
			}

        };

        // A broadcast without an "action" extra gets null from getStringExtra, so equals throws;
        // the catch below only logs it.
        broadcastReceiver = new BroadcastReceiver() {

        @Override
		public void onReceive(Context context, Intent intent) {
			try {

				if (intent.getStringExtra("action").equals("close")) {
					Common.log("HCMapViewController --> BroadcastReceiver --> onReceive...!");

                	strMapURL = null;
    				webViewMap.clearCache(true);
    				webViewMap.clearHistory();
					dismissMapAlert();
					HCMapViewController.this.finish();
				}
			}catch (Exception e) {
				Common.log("HCMapViewController --> BroadcastReceiver --> onReceive...! Exception"+e.getMessage());
			}

		}
	};
			
	// Register to receive "HCMAP_VIEW" messages.
	LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, new IntentFilter("HCMAP_VIEW"));
	
			
		
		webViewMap.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
        webViewMap.getSettings().setBuiltInZoomControls(true);
        webViewMap.setWebViewClient(new WebViewClient() {
        		  
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					Common.log("[HCMapViewController shouldOverrideUrlLoading] map URL :"+url);

					if (url.contains("intent://maps.app")) {
						Uri data = Uri.parse(url);
						String link = data.getQueryParameter("link");
						if (link != null) {
						Intent mapIntent= new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						HCMapViewController.this.startActivity(mapIntent);
						finishTask();
						}
					}else if (url.contains("intent://navlite.app.goo.gl")){
						Uri data = Uri.parse(url);
						String link = data.getQueryParameter("link");
						if (link != null) {
						Intent mapIntent= new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						HCMapViewController.this.startActivity(mapIntent);
						finishTask();
						}
					}else {
						view.loadUrl(url);
					}

					return true;
				}
        		

				public void onPageFinished(WebView view, String url) {
					hcMapViewControllerInstance.setLoaderEnabled(false);
				}

				// The loader shows while a page loads and hides on finish or error. The WebView is
				// not clickable in between.
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					hcMapViewControllerInstance.setLoaderEnabled(true);
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					hcMapViewControllerInstance.setLoaderEnabled(false);
				}

				});

        webViewMap.getSettings().setJavaScriptEnabled(true);
        webViewMap.getSettings().setGeolocationEnabled(true);

        webViewMap.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				try{
				Common.log("[HCMapViewController onGeolocationPermissionsShowPrompt] map URL :" + origin);
				callback.invoke(origin, isMapOrigin(origin), false);}catch (Exception e){}
			}
		});
        
        try {
        	// A blank or null URL loads nothing. When offline, the page is not loaded now, and
        	// Refresh in the alert only dismisses it once a connection is back; it does not reload
        	// the page.
        	if (strMapURL != null && strMapURL.trim().length() > 0) {
        		if(Common.isConnectionAvailable(this)){
        		webViewMap.loadUrl(strMapURL);
        		}else {
					showMapAlert(this);
				}
        	}else {
        		Common.log("[HCMapViewController onCreate] invalid map URL :"+strMapURL);
        	}
        } catch (Exception e) {
			Common.log("[HCMapViewController onCreate] Map Exception :"+e.getMessage());
		}
        
        

		// Each touch first checks the connection, as connectionCheck above. Online, it either renews
		// the stored session or, once it has expired, clears the map and closes. Returning false lets
		// the WebView still receive the touch.
		webViewMap.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if (connectionCheck.onTouch(v, event)) {
					return true;
				}
				try{
			     	// A valid session is rewritten with the same interval, true and -1L, which
			     	// renews it on each touch.
			     	Session session = GeneralController.getSessionTimeStamp(v.getContext());
			     	if(session.isValid())
			   	  	{
			   		  Common.log("HCMapViewController-->OnCreate -->setOnTouchListener VAILD Session");
						// The expired branch mirrors finishTask but is written inline.
						GeneralController.setSessionTimeStamp(v.getContext(),new Session(session.getSessionInterval(),true,-1L));
			   		}  
			     	else
			     	{
			     		Common.log("HCMapViewController-->OnCreate -->setOnTouchListener SESSION OUT OCCURED");
						strMapURL = null;
						webViewMap.clearCache(true);
						webViewMap.clearHistory();
						dismissMapAlert();
			     		HCMapViewController.this.finish();
			     	}
				}
			   	catch (Exception e){
			   		Common.log("HCMapViewController-->OnCreate -->setOnTouchListener Exception "+e.getMessage());
			   	}
				return false;// So webview can handle its touch events as well..! Dont consume the event yourself
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Regaining focus, for example after returning from another app, checks the session, so an
		// expired session closes the map without waiting for a touch.
		if(hasFocus){

			Session session = GeneralController.getSessionTimeStamp(getBaseContext());
			if(session.isValid())
			{
				Common.log("HCMapViewController-->onWindowFocusChanged --> VAILD Session");
			}
			else
			{
				Common.log("HCMapViewController-->onWindowFocusChanged  SESSION OUT OCCURED");
				strMapURL = null;
				webViewMap.clearCache(true);
				webViewMap.clearHistory();
				dismissMapAlert();
				isMapViewActive = false;
				HCMapViewController.this.finish();
			}
		}else{
			Common.log(" HCViewController-->onWindowFocusChanged --> Focus going out From the APP");
		}
	}

	private static boolean isMapOrigin(String origin) {
		if (origin == null || strMapURL == null) {
			return false;
		}
		Uri requested = Uri.parse(origin);
		Uri map = Uri.parse(strMapURL.trim());
		return requested.getScheme() != null && requested.getScheme().equalsIgnoreCase(map.getScheme())
				&& requested.getHost() != null && requested.getHost().equalsIgnoreCase(map.getHost())
				&& requested.getPort() == map.getPort();
	}

	public void dismissMapAlert(){
		// Safe to call when no alert was ever created or it is already hidden.
		if (alertConFailed != null && alertConFailed.isShowing()) {
			alertConFailed.dismiss();
		}
	}

	public void showMapAlert(Context context){

		// One dialog is created with the first context passed in and is reused for every later
		// call while this screen lives; onDestroy drops it.
		if(alertConFailed == null){
			alertConFailed = Common.getAlert(context,Constants.TITLE_WARNING_MESSAGE, Constants.DESC_ERROR_NW_MESSAGE);
		}
		// Reapplied on every call, including a Refresh press while the alert is still offline.
		alertConFailed.setCancelable(false);
		alertConFailed.setCanceledOnTouchOutside(false);

		// Listeners and show only run when the alert is hidden, so a call while it is showing
		// changes nothing else.
		if (!alertConFailed.isShowing()) {
			// AlertDialog closes itself on a positive-button click. Leaving this listener empty
			// and replacing the button's own click listener in onShow keeps the dialog open while
			// still offline.
			alertConFailed.setButton(DialogInterface.BUTTON_POSITIVE, "Refresh",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Click is handled by the listener set in onShow
						}
					});

			alertConFailed.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back is consumed, so the alert can only be left through Refresh with a
					// connection.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						Common.log("[HCMapViewController DialogInterface OnKeyListener ] KEYCODE_BACK ........!");
						return true;
					}else{
						return false;
					}
				}
			});

			alertConFailed.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface paramDialogInterface) {

					Button refreshButton = alertConFailed.getButton(AlertDialog.BUTTON_POSITIVE);
					refreshButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Common.isConnectionAvailable(v.getContext())) {
								Common.log("HCMapViewController DialogInterface onClick.INSIDE  N/W Connection IS Available & Dismissing [MAP PAGE]....!");
								alertConFailed.dismiss();
							} else {
								Common.log("HCMapViewController DialogInterface onClick.INSIDE  N/W Connection NOT Available....! [MAP PAGE]....!");
								// The alert is still showing here, so this call only reapplies the
								// non-cancelable flags.
								showMapAlert(v.getContext());
							}
						}
					});

				}
			});

			alertConFailed.show();
		}
	}
	
	 @Override
	    public void onBackPressed() {
		 Common.log("[HCMapViewController onBackPressed] onBackPressed");
		 // Back closes the screen rather than stepping through WebView history, which finishTask
		 // clears anyway.
		 finishTask();
	 }


	public void onClick(View v) {
		Common.log ("[HCMapViewController] Close button Pressed....!");
		if (v.getId() == R.id.buttonWebViewMapClose) {
			finishTask();
		}
	}
	@Override
	protected void onDestroy() {
		isMapViewActive = false;
		strMapURL = null;
		// Pairs with the registration in onCreate, so a later close broadcast does not reach a
		// finished screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		// The alert belongs to this screen; the next map screen makes its own.
		dismissMapAlert();
		// Dropped so that the next screen creates a dialog with its own context.
		alertConFailed = null;
		Common.log("[HCMapViewController onDestroy]  OBj Destroyed..!");
		super.onDestroy();
	}

		/**
		 * The parameter is a boxed Boolean, so a null argument would throw when unboxed in the if.
		 */
		public void setLoaderEnabled(Boolean loading) {

			if (loading){
				webViewProgressbar.setVisibility(View.VISIBLE);
				webViewProgressMessage.setVisibility(View.VISIBLE);
                webViewMap.setClickable(false);

			}else {
				webViewProgressbar.setVisibility(View.GONE);
				webViewProgressMessage.setVisibility(View.GONE);
                webViewMap.setClickable(true);
            }
		}

	/**
	 * Shared by the close button, Back and the maps hand-off. onDestroy later clears strMapURL and
	 * the alert again, which does no harm.
	 */
	public void finishTask(){
		strMapURL = null;
		webViewMap.clearCache(true);
		webViewMap.clearHistory();
		dismissMapAlert();
		HCMapViewController.this.finish();
	}
}
