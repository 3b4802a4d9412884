package com.solsatix.klickey.commands;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Locks the screen as the power key would. That needs the app to be an active device admin; until
 * it is, the system screen that asks the user to make it one opens instead.
 */
public class ScreenLocker {

    private Context context;

    public ScreenLocker(Context context) {
        this.context = context;
    }

    public void lockScreen() {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);

        if (policyManager.isAdminActive(admin)) {
            policyManager.lockNow();
        }
        else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The device admin, declared in the manifest with the force-lock policy that lockNow needs.
     */
    public static class AdminReceiver extends DeviceAdminReceiver {
    }
}
