package english.bike.navi.main2;

import com.evdavex.utils.SafeClickListener;

/**
 * Click handler that starts the suggestion email.
 */
class SettingFragment$19 extends SafeClickListener {

    final SettingFragment settingFragment;

    SettingFragment$19(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    protected void onSafeClick() {
        settingFragment.sendSuggestionEmail();
    }
}
