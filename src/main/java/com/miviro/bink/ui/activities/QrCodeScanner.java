/*
 * Shows a full-screen camera barcode scanner and returns the first decoded text to the caller. The
 * camera runs only between onResume and onPause. The result handler is set before the camera
 * starts so that scans are delivered. Every result finishes with RESULT_OK, but the text goes
 * under CARD_INFO only when it is non-empty, so an empty scan returns an intent without that
 * extra.
 */
package com.miviro.bink.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.miviro.bink.tagging.FlurryUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QrCodeScanner extends Activity implements ZBarScannerView.ResultHandler
{
	/**
	 * Extra key for the scanned text; its value is the class's log tag string.
	 */
	public static final String CARD_INFO = AppLogUtil.getTag(QrCodeScanner.class);

	private ZBarScannerView scannerView;

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		scannerView = new ZBarScannerView(this);
		scannerView.setSoundEffectsEnabled(false);
		setContentView(scannerView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		scannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult)
	{
		Intent resultIntent = new Intent();
		if (!Objects.equal(rawResult, null) && !Strings.isNullOrEmpty(rawResult.getContents()))
		{
			resultIntent.putExtra(CARD_INFO, rawResult.getContents());
		}
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryUtil.startSession(this);
		// Both analytics sessions start here and stop in onStop, so they cover the visible
		// lifetime of the scanner.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryUtil.endSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
