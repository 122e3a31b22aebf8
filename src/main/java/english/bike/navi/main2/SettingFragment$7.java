package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that opens the map download screen.
 */
class SettingFragment$7 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$7(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.openDownloadMap();
    }
}
