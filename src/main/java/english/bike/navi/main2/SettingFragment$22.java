package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that asks for confirmation before search records are deleted.
 */
class SettingFragment$22 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$22(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.showDeleteSearchRecordDialog();
    }
}
