package english.bike.navi.main2;

import android.content.DialogInterface;

class SettingFragment$9 implements DialogInterface.OnClickListener {

    final SettingFragment settingFragment;

    SettingFragment$9(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The download button is shown again after deletion, so the map can be fetched anew.
        settingFragment.deleteOfflineMap();
        settingFragment.showDownloadMapButton();
    }
}
