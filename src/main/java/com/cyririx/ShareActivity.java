/*
 * Previews the composite bitmap that PhotoShowActivity left in Constants.shareBitmap and returns
 * it from getShareBitmap to ShareMaster. On the first window focus change it shows an IronSource
 * interstitial if one is ready, and on each resume it registers with AdsHelper and starts the
 * banner.
 */
package com.cyririx;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ironsource.mediationsdk.IronSource;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.Constants;

public class ShareActivity extends ShareMaster implements AdsHelper.AdsHelperListener{

	private Bitmap shareBitmap;
	private ImageView imagePreview;
	boolean firstInit = true;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_share);
		findViews();
		// The field keeps the shared reference for sharing, while the preview below gets a mutable
		// copy in the same pixel config.
		shareBitmap = Constants.getInstance().shareBitmap;
		if(Constants.getInstance() != null && Constants.getInstance().shareBitmap != null && imagePreview != null) {
				imagePreview.setImageBitmap(Constants.getInstance().shareBitmap.copy(Constants.getInstance().shareBitmap.getConfig(), true));
		}
	}

	private void findViews() {
		imagePreview = findViewById(R.id.imagePreview);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The interstitial is attempted at most once per instance, not on every focus change.
		if(firstInit == true) {
			firstInit = false;
			if (IronSource.isInterstitialReady()) {
				IronSource.showInterstitial();
			}
		}
	}

	@Override
	protected Bitmap getShareBitmap() {
		return shareBitmap;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AdsHelper.getInstance() != null) {
			AdsHelper.getInstance().setAdsHelperListener(this);
			AdsHelper.getInstance().initBanner(this);
		}
	}

	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}

	@Override
	public void onLoadingSplashClose() {
	}

	@Override
	public void onInterstitialLoaded(String pPlacementTag) {
	}

	@Override
	public void onInterstitialClosed(String pPlacementTag) {
	}

	@Override
	public void onInterstitialFailed(String pPlacementTag) {
	}
}
