/*
 * Builds a new WebView and a new Dialog on each call and keeps neither, so every call shows a
 * separate dialog. The context must be able to host a window, such as an Activity.
 */
package io.npay.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page, such as the terms and conditions, in a dialog the user can close.
 */
public class DialogWebView {

	private Context context;

	public DialogWebView(Context context) {
		this.context = context;
	}

	public void showWebviewInDialog(String url) {
		WebView webView = new WebView(context);
		// Links the page opens stay inside the dialog.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(webView);
		dialog.setCancelable(true);
		dialog.show();
	}
}
