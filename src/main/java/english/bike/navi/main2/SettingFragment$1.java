package english.bike.navi.main2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Keeps the fragment's billingService set only while the service is bound. It is cleared on
 * disconnect, so users must check for null.
 */
class SettingFragment$1 implements ServiceConnection {

    final SettingFragment settingFragment;

    SettingFragment$1(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        settingFragment.billingService = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        settingFragment.billingService = null;
    }
}
