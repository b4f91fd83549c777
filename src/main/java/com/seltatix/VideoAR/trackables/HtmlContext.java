/*
 * Opens a web page for a trackable. initialize creates a hidden WebView on the loader's activity
 * and loads the pack's URL. When the first page finishes, the view becomes visible and, unless the
 * context was destroyed meanwhile, is handed to the manager's listener and the ExternalOpened
 * trigger is fired. destroy frees the view only while it is still hidden.
 */
package com.seltatix.VideoAR.trackables;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.VideoARLoader;
import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackHtml;
import com.seltatix.VideoAR.content.input.Swipe;
import com.google.inject.Inject;

public class HtmlContext extends ImageTrackableContext {

	@Inject
	private VideoARLoader loader;
	private Activity activity;
	private WebView webView;
	private ContentPackHtml packHtml;

	@Override
	public void initialize(ContentPack pack) {
		packHtml = (ContentPackHtml)pack;
		super.initialize(pack);
		activity = loader.getActivity();
		webView = new WebView(activity);
		webView.setVisibility(View.INVISIBLE); // hidden until the first page has loaded
		webView.setWebViewClient(new WebViewClient() {
			// Later page loads in the same view, such as followed links, skip the hand-off.
			boolean firstPageFinished;

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!firstPageFinished) {
					webView.setVisibility(View.VISIBLE);
					if (!destroyed) {
						contentManager.getListener().onWebsiteRequest(webView);
						contentManager.Fire(ContentManager.Trigger.ExternalOpened);
					}
					firstPageFinished = true;
				}
			}
		});
		webView.loadUrl(packHtml.getUrl());
	}

	@Override
	public void destroy() {
		super.destroy();
		// A view still hidden was never handed out, so nothing else frees it.
		if (webView.getVisibility()!=View.VISIBLE) {
			webView.destroy();
		}
	}

	/**
	 * Swipes are ignored for web content.
	 */
	@Override
	public void onSwipe(Swipe direction) {
		
	}
}
