package english.bike.navi.main2;

import android.view.View;
import android.widget.AdapterView;

class SettingFragment$8 implements AdapterView.OnItemSelectedListener {

    final SettingFragment settingFragment;

    SettingFragment$8(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position itself is stored, so reordering the entries changes what saved
        // values mean.
        settingFragment.saveSpeedometerType(position);
    }

    /**
     * With no selection, the saved type is left unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
