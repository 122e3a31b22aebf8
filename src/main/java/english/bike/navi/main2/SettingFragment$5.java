package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that opens the dialog for buying premium.
 */
class SettingFragment$5 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$5(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.showBuyPremiumDialog();
    }
}
