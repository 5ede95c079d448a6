// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.push.service.XMPushService (the SDK can't be
// had): the SDK's push service component, which the app disables when it uses Getui. Its
// connection to Xiaomi's servers can't be had; here it only runs.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
