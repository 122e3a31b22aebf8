package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * A second click target that also opens the map download screen.
 */
class SettingFragment$11 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$11(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.openDownloadMap();
    }
}
