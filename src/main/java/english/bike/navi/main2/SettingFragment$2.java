package english.bike.navi.main2;

import com.android.colorpicker.ColorPickerSwatch;

class SettingFragment$2 implements ColorPickerSwatch.OnColorSelectedListener {

    final SettingFragment settingFragment;

    SettingFragment$2(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onColorSelected(int color) {
        // The colour is saved before it is shown, so the display matches the stored value.
        settingFragment.saveRouteColor(color);
        settingFragment.showRouteColor(color);
    }
}
