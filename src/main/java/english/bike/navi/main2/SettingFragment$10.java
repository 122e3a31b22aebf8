package english.bike.navi.main2;

import android.content.DialogInterface;

class SettingFragment$10 implements DialogInterface.OnClickListener {

    final SettingFragment settingFragment;

    SettingFragment$10(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This choice only closes the dialog and changes nothing.
        dialog.dismiss();
    }
}
