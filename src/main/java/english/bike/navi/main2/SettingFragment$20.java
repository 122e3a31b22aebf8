package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that opens the home place search.
 */
class SettingFragment$20 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$20(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.openHomeSearch();
    }
}
