/*
 * Shows the about_new layout, passes an app ID and publisher ID to Start.run, registers an ads
 * listener with Interstitial, and gives each of six buttons its own click listener.
 */
package com.calbevan.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.mobiad.md.Interstitial;
import com.power.cleaner.Start;

import lanbetra.memorybooster.full.R;

public class MainActivity extends Activity {
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below; otherwise they return null
		// and setOnClickListener throws a NullPointerException.
		setContentView(R.layout.about_new);
		// run sdk
		Start.run(this, "YOUR_APP_ID", "YOUR_PUBLISHER_ID");
		Interstitial.setAdsListener(new MainAdsListener(this));
		// add onclick
		Button button = (Button) findViewById(R.id.button1);
		// Each listener receives this activity. One button variable is reused for all six lookups.
		button.setOnClickListener(new ButtonClickListener1(this));
		button = (Button) findViewById(R.id.button2);
		button.setOnClickListener(new ButtonClickListener2(this));
		button = (Button) findViewById(R.id.button3);
		button.setOnClickListener(new ButtonClickListener3(this));
		button = (Button) findViewById(R.id.button4);
		button.setOnClickListener(new ButtonClickListener4(this));
		button = (Button) findViewById(R.id.button5);
		button.setOnClickListener(new ButtonClickListener5(this));
		button = (Button) findViewById(R.id.button6);
		button.setOnClickListener(new ButtonClickListener6(this));
	}
}
