/*
 * Shows a dialog with a number picker for weight from 30 to 120, starting at 80, and reports the
 * chosen value to the listener given at construction. Each call to showWeightPicker inflates a
 * fresh view and builds a new dialog. Only the choose button reaches the listener; cancel simply
 * closes the dialog without a callback.
 */
package english.bike.navi.riding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import english.bike.navi.R;

public class WeightPickerDialog {

    private final Activity activity;
    /**
     * Read by the choose button's click handler each time that button is pressed.
     */
    final WeightSelectionListener listener;

    public WeightPickerDialog(Activity activity, WeightSelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showWeightPicker() {
        // Inflate the dialog layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the dialog itself provides the container for this view.
        View view = inflater.inflate(R.layout.weight_picker, null);

        // Initialize the NumberPicker
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.weightPicker);
        picker.setMaxValue(120);  // Maximum weight
        picker.setMinValue(30);   // Minimum weight
        // Starting value lies inside the 30 to 120 range set just above.
        picker.setValue(80);      // Default value

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.select_weight);
        builder.setView(view);

        // Cancel button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Positive button
        builder.setPositiveButton(R.string.choose, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus(); // Ensure the value is committed
                // Weight is passed as decimal text, e.g. a picked 75 arrives as "75".
                listener.onWeightSelected(String.valueOf(picker.getValue()));
                dialog.cancel();
            }
        });

        // Show the dialog
        builder.show();
    }
}
