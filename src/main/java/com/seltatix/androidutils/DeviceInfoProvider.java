/*
 * Collects app and device details when an Application is passed to initialize. It stores the
 * package version name and a description string joined from a derived device id, the API level,
 * build fields and the version. initialize must run first: getDeviceId reads the stored
 * application, and createDeviceInfo reads version. Lookup failures are logged and leave an empty
 * string instead.
 */
package com.seltatix.androidutils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfoProvider {

	private String version;
	private String deviceInfoString;
	private Application application;

	public String getVersion() {
		return version;
	}

	public void initialize(Application application) {
		this.application = application;

		try {
			PackageInfo pInfo = application.getPackageManager().getPackageInfo(
					application.getPackageName(), 0);
			version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.error(e);
			version = "";
		}
		// Runs after version is set, because createDeviceInfo appends version at the end.
		try {
			deviceInfoString = createDeviceInfo();
		} catch (Exception e) {
			DebugLog.error(e);

			deviceInfoString = "";
		}

	}

	public String getDeviceInfoString() {
		return deviceInfoString;
	}

	private String createDeviceInfo() {
		String deviceInfo = "" + getDeviceId();
		deviceInfo += ",OS:Android";
		deviceInfo += ",api:" + android.os.Build.VERSION.SDK;
		deviceInfo += "-" + android.os.Build.DEVICE;
		// Produces segments like "DEVICE-MODEL-PRODUCT-" followed by "v:" and the version.
		deviceInfo += "-" + android.os.Build.MODEL + "-"
				+ android.os.Build.PRODUCT + "-";
		deviceInfo += "v:" + version;
		return deviceInfo;
	}

	public String getAppVersion() {

		return version;
	}

	public String getDeviceId() {
		final TelephonyManager tm = (TelephonyManager) application
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below do not fail on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						application.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash, sign-extended from int, forms the high 64 bits. The low 64 bits
		// hold the device-id hash in the upper 32 and the SIM-serial hash in the lower 32, masked
		// so its sign bits do not overwrite the upper half.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	public String getDeviceModel() {
		return "" + android.os.Build.DEVICE + "-" + android.os.Build.MODEL + "-"
				+ android.os.Build.PRODUCT;
	}

}
