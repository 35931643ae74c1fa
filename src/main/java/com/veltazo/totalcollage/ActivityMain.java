/*
 * Launch activity that, on a release build, checks the app's signing certificate and closes itself
 * if the check fails. On a pass it sets its layout, initializes and enables LayoutState, then
 * opens ActivityBrowseTemplates without animation and finishes, so it does not stay on the back
 * stack.
 */
package com.veltazo.totalcollage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.veltazo.util.DebugLog;

public class ActivityMain extends Activity {

	private Intent browseIntent;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		if ( hasValidSignature() ) {
			setContentView( R.layout.activity_main );

			// Passes the maximum heap in bytes and in megabytes (1048576 bytes each), plus device
			// names, to DebugLog, whose log method does nothing.
			DebugLog.log( Runtime.getRuntime().maxMemory(), Runtime.getRuntime().maxMemory() / 1048576, Build.PRODUCT, Build.BRAND );

			LayoutState.initialize( this );

			LayoutState.enabled = true;

			openBrowser();
		}
		else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void openBrowser() {
		browseIntent = new Intent( this, ActivityBrowseTemplates.class );
		// The no-animation flag hides the switch from this screen to the browser.
		browseIntent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		startActivity( browseIntent );
		finish();
	}

	// debuggable builds skip the check; release builds must carry the expected signing certificate
	private boolean hasValidSignature() {

		// A zero FLAG_DEBUGGABLE bit marks a release build.
		if ( ( getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) == 0 ) {
			try {
				PackageInfo info = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_SIGNATURES );
				// Only the first signature is compared, as its character string against the fixed
				// expected string, and any difference returns false.
				return info.signatures[0]
						.toCharsString()
						.equals( "308201f930820162a00302010202045178166f300d06092a864886f70d01010505003040310c300a0603550406130339373231163014060355040a130d466f73736f7220636f64696e67311830160603550403130f54696d75722054616c6962617965763020170d3133303432343137323931395a180f32313133303333313137323931395a3040310c300a0603550406130339373231163014060355040a130d466f73736f7220636f64696e67311830160603550403130f54696d75722054616c69626179657630819f300d06092a864886f70d010101050003818d0030818902818100898b693c5c628c61d11c8837a90ef44e80c22f322e16612333f058b4b50398b8e349c0081aab6800476de4a4b69bfc72ddeb4f15c06ffc4bd7df918ee26c5f78fd2a410aa1f4aa805e40bb7d29a980ef499a20a60d5ccbbe1099de40724a88ad06aa6ec9641ab298c68b9addda907054c1c9ba2727024ec941f852ff5caa42110203010001300d06092a864886f70d01010505000381810056376cd6eb0d402e5b99ccd8bd0649e7be76851bd4b0422af20a94ad11b788de20706ba1e3bd8f501e573339ca577b833ac3dd84f70b535e239ce4bce9c15cb63a6c435e4e45635cc95fa329411e0308f4688a01f3c978289629e2f4785b2d2c725ef03dfaf87e44fbbcda363c27566689c5ab6fef14995356662156f2c1f2e9" );
			}
			catch ( PackageManager.NameNotFoundException e ) {
				// An unknown package name counts as a failed check, so onCreate finishes the
				// activity.
				return false;
			}
		}
		return true;
	}
}
