package english.bike.navi.main2;

import android.content.DialogInterface;

class SettingFragment$3 implements DialogInterface.OnClickListener {

    final SettingFragment settingFragment;

    SettingFragment$3(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog closes before the purchase flow for "vitamin" starts.
        settingFragment.buyPremium("vitamin");
    }
}
