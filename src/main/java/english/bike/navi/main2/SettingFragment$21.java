package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that opens the route colour picker.
 */
class SettingFragment$21 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$21(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.showColorPicker();
    }
}
