package english.bike.navi.riding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.english.speedometertest.LabelConverter;
import com.english.speedometertest.SpeedometerView;
import com.evdavex.utils.SafeClickListener;

import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.utils.AdBannerHelper;
import english.bike.navi.utils.DigitalTextView;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.TripTracker;

/**
 * Screen showing live speed, max and average speed, distance, elapsed time, altitude and calories
 * from the shared TripTracker. It redraws on every GPS fix received as a GpsListener.
 */
public class RidingInfoFragment extends BaseFragment implements GpsListener {
	
	private TextView maxSpeedText;
	private TextView averageSpeedText;
	private TextView pastDistanceText;
	private TextView pastTimeText;
	private TextView altitudeText;
	private TextView calorieText;
	private TripTracker ridingData;
	
	private PowerManager.WakeLock wakeLock;
	
	private int speedometerType;
	private DigitalTextView digitalSpeedometer;
	private SpeedometerView analogSpeedometer;

    /**
     * Updates all values exposed on the screen.
     */
    private void updateDisplay() {
        int speed = ridingData.getCurrentSpeed();
        // Type 0 means analog and any other value means digital. This must match the branch in
        // setupSpeedometer, which makes only the chosen view visible.
        if (speedometerType == 0) {
            showAnalogSpeed(speed);
        } else {
            updateDigitalSpeed(speed);
        }

        // Update distance, time, and other info
        maxSpeedText.setText(ridingData.getMaxSpeedText());
        averageSpeedText.setText(ridingData.getAverageSpeedText());
        pastDistanceText.setText(ridingData.getDistanceText());
        pastTimeText.setText(ridingData.getElapsedTimeText());
        altitudeText.setText(ridingData.getAltitudeText());
        calorieText.setText(ridingData.getCaloriesText());
    }

    private void updateDigitalSpeed(int speed) {
        digitalSpeedometer.setText(String.valueOf(speed));
        digitalSpeedometer.setTextColor(speedColor(speed));
    }

    /**
     * Initializes all UI components and starts GPS processing.
     */
    private void setupViews() {
        // GPS attaches via a delayed post, so initRidingData and bindTextViews finish before the
        // first onGPSCatched can use ridingData and the text views.
        setupSpeedometer();          // Configure speed display
        bindTextViews();             // Connect info text views
        initLocationUpdates();       // Start GPS listener
        initRidingData();            // Prepare data handlers
        showAd();

        // Show weight input dialog if needed
        if (!isWeightDialogShown()) {
            showWeightDialog();
            markWeightDialogShown();
        }
    }
    private void showAnalogSpeed(int speed) {
		analogSpeedometer.setSpeed(speed, true);
	}

	/**
	 * Thresholds match the analog dial's colored ranges below, so change both together: 29 is
	 * green, 30 yellow, 50 and up red.
	 */
	private int speedColor(int speed) {
    	if(speed < 30)
    		return Color.GREEN;
    	else if(speed < 50)
    		return Color.YELLOW;
    	else
    		return Color.RED;
	}

    /**
     * Shows a hint to set the user's weight for correct calorie values.
     */
    private void showWeightDialog() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.calorie_popup_title)
                .setMessage(R.string.set_your_weight_for_correct_calorie)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // Close the dialog
                    }
                })
                .show();
    }

    /**
     * Saves flag to remember weight dialog has been shown.
     */
    private void markWeightDialogShown() {
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("weightDialogAlreadyShown", true);
        // commit writes synchronously, so the flag is on disk before setup continues.
        editor.commit();
    }

    /**
     * Checks whether the weight dialog has been shown before.
     */
    private boolean isWeightDialogShown() {
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
                .getBoolean("weightDialogAlreadyShown", false);
    }

    private void showAd() {
        AdBannerHelper.updateAdVisibility(mActivity);
    }

    /**
     * Initializes the speed/distance data handler.
     */
    private void initRidingData() {
        ridingData = TripTracker.getInstance(mActivity);
    }

    /**
     * Binds UI text views to their corresponding variables.
     */
    private void bindTextViews() {
        // Views are looked up on the activity, so the fragment's layout must already be in its
        // hierarchy, as it is by onActivityCreated.
        maxSpeedText = (TextView) mActivity.findViewById(R.id.maxSpeed);
        averageSpeedText = (TextView) mActivity.findViewById(R.id.averageSpeed);
        pastDistanceText = (TextView) mActivity.findViewById(R.id.pastDistance);
        pastTimeText = (TextView) mActivity.findViewById(R.id.pastTime);
        altitudeText = (TextView) mActivity.findViewById(R.id.altitude);
        calorieText = (TextView) mActivity.findViewById(R.id.calorie);
    }

    /**
     * Connects this screen to receive live GPS updates after a short delay.
     */
    private void initLocationUpdates() {
        final LocationProvider locationProvider = LocationProvider.getInstance(mActivity);
        // Wait briefly before attaching the listener
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                locationProvider.setListener(RidingInfoFragment.this);
            }
        }, 1000);  // 1 second delay
    }

    /**
     * Retrieves the user's preferred speedometer type from shared preferences.
     */
    private int getSpeedometerType() {
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
                .getInt("speedometerType", 0);  // Default to analog
    }

    /**
     * Selects and sets up the appropriate speedometer style.
     */
    private void setupSpeedometer() {
        speedometerType = getSpeedometerType();

        if (speedometerType == 0) {
            setupAnalogSpeedometer();
        } else {
            setupDigitalSpeedometer();
        }
    }

    /**
     * Shows the digital speedometer and hides the analog version.
     */
    private void setupDigitalSpeedometer() {
        digitalSpeedometer = (DigitalTextView) mActivity.findViewById(R.id.digitalSpeedometer);
        analogSpeedometer = (SpeedometerView) mActivity.findViewById(R.id.analogSpeedometer);
        digitalSpeedometer.setVisibility(View.VISIBLE);
        analogSpeedometer.setVisibility(View.GONE);
    }

    /**
     * Configures the analog speedometer appearance and visibility.
     */
    private void setupAnalogSpeedometer() {
        digitalSpeedometer = (DigitalTextView) mActivity.findViewById(R.id.digitalSpeedometer);
        analogSpeedometer = (SpeedometerView) mActivity.findViewById(R.id.analogSpeedometer);
        digitalSpeedometer.setVisibility(View.GONE);
        analogSpeedometer.setVisibility(View.VISIBLE);

        // Tick labels are the speed rounded to a whole number, e.g. 9.6 becomes "10". The
        // maxSpeed argument is ignored.
        analogSpeedometer.setLabelConverter(new LabelConverter() {
            @Override
            public String convert(double speed, double maxSpeed) {
                return String.valueOf((int) Math.round(speed));
            }
        });

        // Major labels run 0, 10, ... 70. The colored ranges below cover exactly 0–70 and mirror
        // speedColor.
        analogSpeedometer.setMaxSpeed(70);
        analogSpeedometer.setMajorTickStep(10);
        analogSpeedometer.setMinorTicks(4);
        analogSpeedometer.addColoredRange(0, 30, Color.GREEN);
        analogSpeedometer.addColoredRange(30, 50, Color.YELLOW);
        analogSpeedometer.addColoredRange(50, 70, Color.RED);
    }

    /**
     * Clears all previously recorded riding data.
     */
    final void resetRidingData() {
    	// TripTracker is a shared instance, so this clears the data for every user of getInstance,
    	// not just this screen.
    	ridingData.reset();
    }
	
	@Override
	protected void addListenerToButton() {
		Button reset = (Button) mActivity.findViewById(R.id.reset);
		reset.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick() {
				resetRidingData();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no activity nothing is set up, so no GPS listener is attached and updateDisplay is
		// never reached.
		if (mActivity != null) {
			setupViews();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ridinginfo, container, false);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The lock is released only if one was assigned.
		if (wakeLock != null)
			wakeLock.release();
	}

	@Override
	public void onGPSCatched(Location location) {
        // The tracker is updated first so the redraw shows values that include this fix.
        ridingData.onLocationUpdate(location);
		updateDisplay();
	}

	@Override
	public void onStart() {
		super.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop(this);
	}
}
