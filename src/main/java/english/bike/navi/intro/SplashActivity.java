/*
 * Runs the startup sequence: install a crash handler, start Crashlytics, confirm Google Play
 * services, optionally query in-app billing for a premium purchase, then wait for a location fix
 * and open MainActivity after a fixed delay. The billing check runs through an asynchronous
 * service binding that checkLocationAndProceed does not wait for. Its only output is flags in the
 * pbnPref preferences. Results from the Play services dialog (request 23) and from request 22
 * re-enter the flow through onActivityResult.
 */
package english.bike.navi.intro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.evdavex.utils.Logger;

import io.fabric.sdk.android.Fabric;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;

import english.bike.navi.R;
import english.bike.navi.main.MainActivity;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.NavigationException;
import english.bike.navi.utils.ProgressHelper;

public class SplashActivity extends Activity implements GpsListener {
	/**
	 * Null until onServiceConnected runs and again after a disconnect; a null value sends
	 * isPremiumPurchased into its catch block and a false result.
	 */
	IInAppBillingService billingService;
	ServiceConnection billingConnection;

	private boolean isPlayServicesAvailable() {
		boolean success = true;
		MapsInitializer.initialize(this);
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// On failure the error dialog is shown with request code 23, and returning false stops
		// onCreate from going further; the flow resumes only through onActivityResult.
		if (status != ConnectionResult.SUCCESS) {
			try {
				// This dialog will help the user update to the latest GooglePlayServices
				GooglePlayServicesUtil.getErrorDialog(status,
						this, 23).show();
			} catch (Exception e) {
				Logger.logWithTag("Error: GooglePlayServiceUtil: ", "" + e);
			}
			success = false;
		}
		return success;
	}

	private void checkBilling(){
		// isCheckedInapp is set only when a premium purchase was found, so users without one bind
		// the billing service on every launch.
		if (!isInappChecked()){
			bindBillingService();
		}
		checkLocationAndProceed();
	}

	private boolean isInappChecked() {
		SharedPreferences sp = getSharedPreferences("pbnPref", 0);
		return sp.getBoolean("isCheckedInapp",false);
	}


	private void bindBillingService() {
		billingConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				onBillingReady();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
	}

	final void onBillingReady() {
		boolean isPremiumPurchased = isPremiumPurchased();
		if(isPremiumPurchased){
			markPremiumPurchased();
		}
	}

	private void markPremiumPurchased() {
		SharedPreferences sp = getSharedPreferences("pbnPref", 0);
		sp.edit()
				.putBoolean("buyPremium",true)
				.putBoolean("isCheckedInapp",true)
				.commit();
	}

	private void installCrashHandler() {
		final UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// NavigationException crashes only reinitialize Crashlytics and are not passed on,
				// so the previous handler never sees them; every other throwable goes to the
				// handler that was installed before this one.
				if (ex instanceof NavigationException) {
					Fabric.with(SplashActivity.this, new Crashlytics());
				} else {
					defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves the splash screen on display.
		if (resultCode == RESULT_OK) {
			if (requestCode == 22) {
				checkLocationAndProceed();
			}
			if (requestCode == 23) {
				checkBilling();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		installCrashHandler();
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);
		if (isPlayServicesAvailable()) {
			checkBilling();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(billingConnection != null) {
			// billingConnection is non-null only after bindBillingService, so unbinding is skipped
			// when the billing check never ran.
			unbindService(billingConnection);
		}
	}

	@Override
	public void onGPSCatched(Location location) {
		// Clearing the listener first stops later fixes from calling this again and scheduling a
		// second MainActivity launch.
		LocationProvider.getInstance(this).setListener(null);
		ProgressHelper.dismiss();
		goToMainActivity();
	}

	private void checkLocationAndProceed() {
		LocationProvider locationProvider = LocationProvider.getInstance(SplashActivity.this);
		if (locationProvider.isLocationAvailable()) {
			locationProvider.disconnect();
			goToMainActivity();
		} else {
			locationProvider.setListener(this);
			locationProvider.showEnableLocationDialog();
		}
	}

	public boolean isPremiumPurchased() {
		boolean isPurchased = false;
		try {
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", "test");
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0){
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				// Any owned in-app item counts as premium; a non-zero response code or any
				// exception leaves the result false.
				if(ownedSkus.size() > 0){
					isPurchased = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPurchased;
	}

	public void goToMainActivity() {
		/** Duration of wait **/
		final int SPLASH_DISPLAY_LENGTH = 3000;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				// The intent is sent 3000 ms after the call; the flags clear activities above an
				// existing MainActivity, and finish removes the splash screen from the back stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}
}
