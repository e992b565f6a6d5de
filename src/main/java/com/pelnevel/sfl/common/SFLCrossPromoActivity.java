/*
 * Shows a web page whose URL comes from the launching intent's extras and decides what each tapped
 * link does. Links to the promo host keep loading in place. Links to the install-link host have
 * their query parameters turned into analytics events, then open the named app or its store page.
 * Every other link goes to the system as a view intent. The result stays RESULT_CANCELED until a
 * link is tapped, becomes RESULT_OK on any tap and RESULT_ERROR on a load failure, and every
 * outcome except an in-place load closes the activity.
 */
package com.pelnevel.sfl.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.little.tools.VGEvent;
import com.pelnevel.sfl.common.SFLApp.Resource;

import java.util.HashMap;
import java.util.Map;

public class SFLCrossPromoActivity extends Activity
{
    /**
     * Callers put the page URL in the extras under this key; without it the activity finishes
     * before loading anything.
     */
    public static final String URL_EXTRAS_KEY = "SFLCrossPromoActivity.Url";
    /**
     * Sits beside RESULT_OK (-1) and RESULT_CANCELED (0) without clashing with either, so the
     * caller can tell a failed load apart.
     */
    public static final int RESULT_ERROR = 2;
    
    /**
     * Compared with String.equals against the parsed host, so only this exact host, case included,
     * stays inside the web view.
     */
    private static final String MOBILITYWARE_HOST_NAME = "www.promo-host.example";
    private static final String INSTALL_LINK_HOST_NAME = "install_link.promo-host.example";
    private static final String KOCHAVA_LINK_KEY = "kochava_link";
    private static final String FLURRY_EVENT_KEY = "flurry_event";
    private static final String PACKAGE_NAME_KEY = "package_name";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // A window feature has to be requested before content is set, which is why this runs
            // ahead of setContentView.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        catch(Throwable e)
        {
            //Ignored; the window keeps its default title bar (if the theme has one)
        }
        
        super.onCreate(savedInstanceState);
        
        setContentView(Resource.LAYOUT_CROSS_PROMO.getID());
        
        try
        {
            // Only takes effect when the custom title feature above was granted; otherwise the
            // call may throw and is ignored.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, Resource.LAYOUT_TITLE_BAR.getID());
        }
        catch(Throwable e)
        {
            //catching exception but ignoring
        }
        
        Shared.setFullscreenModeEnabled(this, SFLApp.isFullscreen(), false);
        
        WebView webView = (WebView) findViewById(Resource.ID_CROSS_PROMO_WEB_VIEW.getID());
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Backing out before any link is tapped returns this; the client below overwrites it.
        setResult(RESULT_CANCELED);
        
        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	// Set for every tap, including links that stay in the page.
            	setResult(RESULT_OK);
            	boolean consumed = true;
                
                if (MOBILITYWARE_HOST_NAME.equals(Uri.parse(url).getHost()))
                {
                	// Returning false lets the WebView load the link itself and keeps the activity
                	// open.
                	consumed = false;
                }
            	else if (INSTALL_LINK_HOST_NAME.equals(Uri.parse(url).getHost()))
                {
            	    // Example: a query with package_name=p and an event parameter Open,src,tray
            	    // logs Open with {src=tray}, then opens p if installed or its store page
            	    // otherwise.
            	    Map<String, String> urlParameters = Shared.getUriParameters(Uri.parse(url));
            	    parseFlurryEvents(urlParameters);
            	    launchGameOrStore(urlParameters);
                }
                else
                {
                    // Any other host, external sites included, is handed to the system.
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        SFLCrossPromoActivity.this.startActivity(intentUrl);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // no installed app opens this link; the page still closes
                    }
                }
            	
            	// consumed is false only on the promo host path, so every other tapped link ends
            	// the activity.
            	if (consumed)
            	{
            	    SFLCrossPromoActivity.this.finish();
            	}
            	
                return consumed;
            }
        	
        	@Override
        	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        	{
        		super.onReceivedError(view, request, error);
        		// The default forwards a main-page error to the overload below, which has already
        		// told the player and closed the page.
        		if (isFinishing())
        		{
        			return;
        		}
        		// This overload reports failures of any resource, sub-resources included, so a
        		// single failed image also returns RESULT_ERROR and closes the page.
        		setResult(RESULT_ERROR);
        		if (SFLApp.getMainActivity() != null)
        		{
        			// The toast goes through the main activity's context and is skipped when none
        			// is registered.
        			Toast.makeText(SFLApp.getMainActivity(), Resource.STRING_NO_NET.getString(), Toast.LENGTH_SHORT).show();
        		}
        		SFLCrossPromoActivity.this.finish();
        	}
        	
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // This older overload reports main-page failures only, and it sets the result,
                // shows the toast and finishes on its own.
                super.onReceivedError(view, errorCode, description, failingUrl);
                setResult(RESULT_ERROR);
                if (SFLApp.getMainActivity() != null)
                {
                    Toast.makeText(SFLApp.getMainActivity(), Resource.STRING_NO_NET.getString(), Toast.LENGTH_SHORT).show();
                }
                SFLCrossPromoActivity.this.finish();
            }
        };
        
        webView.setWebViewClient(webViewClient);
        
        String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // getString returns null when the key is missing, which falls into the finish branch
            // below.
            url = extras.getString(URL_EXTRAS_KEY);
        }
        
        if (url != null)
        {
        	webView.loadUrl(url);
        }
        else
        {
        	finish();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Forwarded after super, paired with the call in onPause below.
        VGEvent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        VGEvent.onPause(this);
    }
    
    /**
     * Has the View-argument signature used by a layout's onClick attribute; it finishes without
     * touching the result set so far.
     */
    public void done(View view)
    {
    	finish();
    }
    
    /**
     * Opens the package named in the link when the helper reports it installed; otherwise fires
     * the tracking link, if any, and opens the store page for that package on the store picked by
     * SFLApp's store flag.
     */
    private void launchGameOrStore(Map<String, String> urlParameters)
    {
        //First check to see if the package is installed and launch it if so
        String packageName = urlParameters.get(PACKAGE_NAME_KEY);
        if (Shared.isAppInstalled(SFLApp.getContext(), packageName))
        {
            Shared.launchApp(SFLApp.getContext(), packageName);
        }
        else
        {
            //Trigger any Kochava link and then launch the proper store activity
            String kochavaLink = urlParameters.get(KOCHAVA_LINK_KEY);
            if (kochavaLink != null && kochavaLink.length() > 0)
            {
                //Replace the device_id placeholder with a %s so the advertising ID can be filled in
                if (kochavaLink.contains("device_id=device_id"))
                {
                    // Example: ...&device_id=device_id&x=1 becomes ...&device_id=%s&x=1; a link
                    // without that exact pair is passed on unchanged.
                    kochavaLink = kochavaLink.replace("device_id=device_id", "device_id=" + "%s");
                }
                
	            Shared.triggerKochavaLink(SFLApp.getAdvertisingId(), kochavaLink);
            }
            // Reached whether or not a tracking link was present.
            Shared.launchAppStorePage(SFLApp.getContext(), packageName, SFLApp.isStoreAmazon());
        }
    }
    
    /**
     * Every query key containing the event key yields at most one logged event. Its value is
     * comma-separated: the first token is the event name and the rest must form name,value pairs.
     * Example: Open,a,1,b,2 logs Open with {a=1,b=2}; Open alone logs Open with no parameters;
     * Open,a has an even token count and is skipped. String.split drops trailing empty tokens, so
     * Open,a, also splits into two tokens and is skipped.
     */
    private void parseFlurryEvents(Map<String, String> urlParameters)
    {
        if (urlParameters == null || urlParameters.isEmpty())
        {
            return;
        }
        
        for (String key : urlParameters.keySet())
        {
            if (key.contains(FLURRY_EVENT_KEY))
            {
                Map<String, String> paramsMap = new HashMap<String, String>();
                String flurryEventValue = urlParameters.get(key);
                if (flurryEventValue == null || flurryEventValue.equals(""))
                {
                    continue;
                }
                
                String[] flurryEventString = flurryEventValue.split(",");
                String eventName = flurryEventString[0];
                
                if (flurryEventString.length > 1)
                {
                    //parse out the number of params - it has to be an even number in order to have a valid array length
                    if (flurryEventString.length % 2 !=0)
                    {
                        // The index advances twice per pass, reading a name and then its value;
                        // the odd-length check keeps the value index in range.
                        for (int i = 1; i < flurryEventString.length -1; ++i)
                        {
                            String paramName = flurryEventString[i];
                            String paramValue = flurryEventString[++i];
                            paramsMap.put(paramName, paramValue);
                        }
                    }
                    else
                    {
                        continue;
                    }
                }
                
                //Check to see if we have any params
                if (paramsMap.isEmpty())
                {
                    // An event with no pairs uses the single-argument call.
                    SFLApp.logEvent(eventName);
                }
                else
                {
                    SFLApp.logEvent(eventName, paramsMap);
                }   
            }
            
        }
    }
    
}
