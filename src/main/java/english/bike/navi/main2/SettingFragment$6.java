package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that asks for confirmation before the offline map is deleted.
 */
class SettingFragment$6 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$6(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.showDeleteMapDialog();
    }
}
