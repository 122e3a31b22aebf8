/*
 * Callback receiving the weight picked in the dialog, as text.
 */
package english.bike.navi.riding;

public interface WeightSelectionListener {
    void onWeightSelected(String selectedWeight);
}
