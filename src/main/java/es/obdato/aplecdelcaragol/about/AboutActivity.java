/*
 * Shows a bundled HTML "about" page in a WebView after recording a page view with the
 * application's tracker. The WebView is built in code and added to the webViewFl frame, and
 * onDestroy sends pending tracker data and releases the WebView.
 */
package es.obdato.aplecdelcaragol.about;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.R;

public class AboutActivity extends FragmentActivity {

	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutactivity);
		
		// Set GA tracking      
		((AplecDelcaragolApplication) this.getApplication()).getTracker().trackPageView(AplecDelcaragolApplication.GOOGLE_ANALYTICS_CATEGORIA_SOBRE);
		
		// The WebView is created with the application context and attached at runtime, so the
		// layout only has to provide the empty FrameLayout.
		this.webView = new WebView(getApplicationContext());
		((FrameLayout) findViewById(R.id.webViewFl)).addView(this.webView);
		
		// Transparent bg
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		// Translucent
		this.webView.setBackgroundResource(R.drawable.translucid_background);
		
		// Script activated
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Load URL
		this.webView.loadUrl("file:///android_asset/about_aplec.htm");

	}
	
	protected void onDestroy() {
		 // GA
		((AplecDelcaragolApplication) this.getApplication()).getTracker().dispatch();
		
        	super.onDestroy();
        	// destroy frees the WebView's resources, and clearing the field drops the last
        	// reference this activity holds to it.
        	this.webView.destroy();
        	this.webView = null;		
        }

}
