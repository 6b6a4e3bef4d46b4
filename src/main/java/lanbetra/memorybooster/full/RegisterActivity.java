/*
 * Shows the registration screen, fills in a device identifier and checks the code the user types
 * to unlock the app. onCreate picks the identifier: the telephony device id, or else the Wi-Fi MAC
 * address with its colons removed. The Register button calls connection, which sends a
 * 15-character code to the registration server and checks any other code locally with codeverify
 * and toHexString. Either way, success sets the registered flag in PreferenceHelper and shows a
 * dialog whose OK button opens MainActivity.
 */
package lanbetra.memorybooster.full;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lanbetra.memorybooster.full.setting.PreferenceHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import util.android.context.ContextUtil;

public class RegisterActivity extends Activity {

	private TextView number;
	/**
	 * Identifier that codeverify derives the expected code from: the device id, the colon-free MAC
	 * address, or "" when neither is available.
	 */
	private String wifi_mac_imei = new String();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		number = (TextView) findViewById(R.id.registerInput);
		TextView text = (TextView) findViewById(R.id.imei);

		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		wifi_mac_imei = TelephonyMgr.getDeviceId();
		// A null or empty device id falls through to the Wi-Fi MAC address, so the label always
		// shows whichever identifier is kept.
		if (wifi_mac_imei != null && !(wifi_mac_imei.equalsIgnoreCase(""))) {
			text.setText(wifi_mac_imei);
		} else {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			wifi_mac_imei = info.getMacAddress();
			if (wifi_mac_imei != null
					&& !(wifi_mac_imei.equalsIgnoreCase(""))) {
				if (wifi_mac_imei.contains(":")) {
					wifi_mac_imei = wifi_mac_imei.replaceAll(":", "");
				}
			}
			else
				wifi_mac_imei = "";
			text.setText(wifi_mac_imei);
		}

		Button bn = (Button) findViewById(R.id.register);
		bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connection();

			}

		});
		Button buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContextUtil.openUrl(RegisterActivity.this, R.string.url_gou);
			}

		});

	}

	public void connection() {
		String message = "";
		String title = "";
		try {
			// Exactly 15 characters means a server code, upper-cased before it goes in the query;
			// any other length is checked on the device against wifi_mac_imei.
			if (number.getText().toString().length() == 15) {

				URL url = new URL(
						"http://registration.example/register/membooster/register.php?regcode="
								+ number.getText().toString().toUpperCase());
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// A missing "rc" header makes this call throw, and the catch below then shows
					// the failure dialog.
					if (http.getHeaderField("rc").equals("S")) {
						message = getString(R.string.z_s_m);
						title = getString(R.string.z_s_t);
						PreferenceHelper.get(RegisterActivity.this)
								.setRegistered(true);
					} else {
						message = getString(R.string.z_i_m);
						title = getString(R.string.z_i_t);
					}
				} else {
					message = getString(R.string.z_f_m);
					title = getString(R.string.z_f_t);
				}
				http.disconnect();
			} else {
				if (codeverify(wifi_mac_imei, number.getText().toString())) {
					message = getString(R.string.z_s_m);
					title = getString(R.string.z_s_t);
					PreferenceHelper.get(RegisterActivity.this).setRegistered(
							true);
				} else {
					message = getString(R.string.z_i_m);
					title = getString(R.string.z_i_t);
				}
			}// call another function to verify code

			// The message is copied into a final local so the dialog listener can tell a success
			// dialog from the others by comparing text.
			final String str = message;
			new AlertDialog.Builder(RegisterActivity.this)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (str.equals(getString(R.string.z_s_m))) {
										finish();
										startActivity(new Intent(
												RegisterActivity.this,
												MainActivity.class));
									}
								}
							}).show();
		} catch (Exception e) {
			// Every exception in the block above ends here, including number-format and substring
			// errors from codeverify, and the user only gets the failure dialog.
			message = getString(R.string.z_f_m);
			title = getString(R.string.z_f_t);
			new AlertDialog.Builder(RegisterActivity.this)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}

	}

	/**
	 * Any hex letter in uid means it is a MAC, and its eight chosen characters are read as hex;
	 * otherwise they are read as decimal. The expected code is then (n % 10000000 + 127) * 34 / 24
	 * % 100000000. For uid "123456789012345" the characters are "2345" + "3456", n is 23453456,
	 * and (3453456 + 127) * 34 / 24 gives 4892575.
	 */
	public boolean codeverify(String uid, String regition_code) {
		long int_imei = 0;
		if (uid.contains("A") || uid.contains("a") || uid.contains("B")
				|| uid.contains("b") || uid.contains("C") || uid.contains("c")
				|| uid.contains("D") || uid.contains("d") || uid.contains("E")
				|| uid.contains("e") || uid.contains("F") || uid.contains("f")) {
			String imei = "";
			// A uid shorter than 6 characters, or empty, makes these substrings throw out of
			// codeverify.
			imei += uid.substring(uid.length() - 4, uid.length());
			imei += uid.substring(2, 6);
			// Only the first 8 decimal digits of the hex value are kept, and a value with fewer
			// digits throws here.
			int_imei = Long
					.valueOf(Long.toString(toHexString(imei)).substring(0, 8));
		} else {
			int_imei = Integer.valueOf(uid.substring(uid.length() - 4,
					uid.length())
					+ uid.substring(2, 6));
		}

		boolean ret = false;
		long value = (int_imei % 10000000 + 127) * 34 / 24 % 100000000;
		try {
			// A code that is not an int, such as one with letters, is caught and returns false.
			long int_code = Integer.valueOf(regition_code);
			ret = (value == int_code );

		} catch (Exception e) {
			return false;
		}
		return ret;
	}

	/**
	 * Reads code as hexadecimal and returns its value, so "1A" gives 1*16 + 10 = 26. Math.pow
	 * yields a double, which += truncates back to long; a character that is not a hex digit makes
	 * Integer.valueOf throw.
	 */
	public long toHexString(String code) {
		long ret = 0;

		for (int i = 0; i < code.length(); i++) {
			String cals = code.substring(i, i + 1).toUpperCase();
			if (cals.equals("A")) {
				ret += 10 * Math.pow(16, (code.length() - i - 1));
			} else if (cals.equals("B")) {
				ret += 11 * Math.pow(16, (code.length() - i - 1));
			} else if (cals.equals("C")) {
				ret += 12 * Math.pow(16, (code.length() - i - 1));
			} else if (cals.equals("D")) {
				ret += 13 * Math.pow(16, (code.length() - i - 1));
			} else if (cals.equals("E")) {
				ret += 14 * Math.pow(16, (code.length() - i - 1));
			} else if (cals.equals("F")) {
				ret += 15 * Math.pow(16, (code.length() - i - 1));
			} else {
				ret += Integer.valueOf(cals)
						* Math.pow(16, (code.length() - i - 1));
			}
		}
		return ret;
	}

}
