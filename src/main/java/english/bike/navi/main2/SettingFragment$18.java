package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that opens the settings panel.
 */
class SettingFragment$18 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$18(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.openSettingsPanel();
    }
}
