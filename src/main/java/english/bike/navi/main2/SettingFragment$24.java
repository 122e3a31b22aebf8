package english.bike.navi.main2;

import android.content.DialogInterface;

class SettingFragment$24 implements DialogInterface.OnClickListener {

    final SettingFragment settingFragment;

    SettingFragment$24(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This choice only closes the dialog, and the records are kept.
        dialog.dismiss();
    }
}
