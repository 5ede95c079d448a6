// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.PushMessageReceiver (the SDK can't be
// had): the receiver an app subclasses; it turns the broadcasts MiPushClient sends into the
// callbacks the app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * These callbacks run inside onReceive on the app's main thread, while the MiPush SDK calls
     * them off the UI thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand()))
                onReceiveRegisterResult(context, command);
            onCommandResult(context, command);
        } else if (message instanceof MiPushMessage) {
            MiPushMessage msg = (MiPushMessage) message;
            if (MiPushClient.ACTION_MESSAGE_ARRIVED.equals(intent.getAction()))
                onNotificationMessageArrived(context, msg);
            else if (msg.isNotified())
                onNotificationMessageClicked(context, msg);
            else
                onReceivePassThroughMessage(context, msg);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
