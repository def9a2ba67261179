/*
 * Shows the device's current position and, on confirmation, sends a sign-in request built from it.
 * onCreate subscribes locationListener to whichever of the GPS and network providers are enabled
 * and seeds the screen from a last known fix. Every fix goes through showLocation, which stores it
 * in currentLocation and redraws the location panel. The OK button refuses to sign in until
 * currentLocation is set, then starts a CommonHandlerThread whose reply reaches signHandler on the
 * main thread. On success the reply text goes back to the caller under "jsonObj" with result code
 * 9, and onDestroy removes the listener.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;

/**
 * 执法签到：取得当前位置并签到，结果(resultCode 9, "jsonObj")交回AttendanceActivity
 */
@SuppressLint({ "HandlerLeak", "MissingPermission" })
public class AttendanceLocationActivity extends Activity {
	private Context mContext;
	private LocationManager locationManager;
	// Latest fix from either provider; it stays null until the first one arrives, and the OK
	// button checks it before signing in.
	private Location currentLocation;
	private String attendanceType;
	private Dialog mDialog;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			showLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_location);
		mContext = this;
		attendanceType = getIntent().getStringExtra("attendanceType");
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.locationName)).setText("正在定位…");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried before network, so when both have a last known fix the GPS one seeds the
		// screen and the null check skips the network one; later updates from either provider
		// replace it as they arrive.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// Asks for updates at most every 5000 ms or after 10 m of movement, delivered to
				// locationListener on this thread's looper.
				locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
				if (currentLocation == null && locationManager.getLastKnownLocation(provider) != null) {
					showLocation(locationManager.getLastKnownLocation(provider));
				}
			}
		}
		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentLocation == null) {
					Toast.makeText(mContext, "未获取到位置信息，无法签到", Toast.LENGTH_SHORT).show();
					return;
				}
				mDialog = DialogFactory.createRequestDialog(mContext, "正在签到");
				mDialog.show();
				// Parameters go out as user key, attendance type, the formatted coordinate label,
				// then longitude and latitude as plain decimal strings.
				new CommonHandlerThread(signHandler, "addAttendance", CurrentUser.getCurrentUser().getUserKey(), attendanceType,
						placeName(currentLocation), currentLocation.getLongitude() + "", currentLocation.getLatitude() + "").start();
			}
		});
	}

	private Handler signHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed whatever the outcome, so a failed request leaves the screen
			// usable for another try.
			if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
			if (msg.what == 1) {
				Intent intent = new Intent();
				intent.putExtra("jsonObj", msg.obj.toString());
				// Result code 9 with the extra "jsonObj" carries the raw reply text unparsed.
				setResult(9, intent);
				finish();
			} else {
				Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Five decimals each; for example, longitude 113.2644 and latitude 23.1291 become "经度113.26440
	// 纬度23.12910".
	private static String placeName(Location location) {
		return String.format("经度%.5f 纬度%.5f", location.getLongitude(), location.getLatitude());
	}

	private void showLocation(Location location) {
		currentLocation = location;
		((TextView) findViewById(R.id.locationName)).setText("当前位置");
		((TextView) findViewById(R.id.locationAddress)).setText(placeName(location));
		LinearLayout mapParentLL = (LinearLayout) findViewById(R.id.mapParentLL);
		View item = LayoutInflater.from(mContext).inflate(R.layout.location_item, null);
		((TextView) item.findViewById(R.id.itemName)).setText(location.getProvider());
		((TextView) item.findViewById(R.id.itemText)).setText(placeName(location) + "  精度" + (int) location.getAccuracy() + "米");
		// Clearing before adding keeps exactly one row, always for the latest fix.
		mapParentLL.removeAllViews();
		mapParentLL.addView(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate; without this the location service keeps
		// calling into a finished activity.
		locationManager.removeUpdates(locationListener);
	}
}
