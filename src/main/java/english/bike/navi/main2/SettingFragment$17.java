package english.bike.navi.main2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SettingFragment$17 implements CompoundButton.OnCheckedChangeListener {

    final SettingFragment settingFragment;
    final SharedPreferences.Editor editor;

    SettingFragment$17(SettingFragment settingFragment, SharedPreferences.Editor editor) {
        this.settingFragment = settingFragment;
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored under "screenOn" at once. commit writes synchronously through the editor the
        // fragment passed in.
        editor.putBoolean("screenOn", isChecked);
        editor.commit();
    }
}
