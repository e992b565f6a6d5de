package com.pelnevel.sfl.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the survey page given in the extra "SFLSurveyActivity.Url"; the survey's own links stay
 * in the page. Without a URL it closes at once.
 */
public class SFLSurveyActivity extends Activity
{
	public static final String URL_EXTRAS_KEY = "SFLSurveyActivity.Url";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra(URL_EXTRAS_KEY);
		if (url == null)
		{
			finish();
			return;
		}
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}
}
