package english.bike.navi.main2;

import android.content.DialogInterface;

class SettingFragment$23 implements DialogInterface.OnClickListener {

    final SettingFragment settingFragment;

    SettingFragment$23(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog closes first, and then every search record is deleted.
        settingFragment.deleteSearchRecords();
    }
}
