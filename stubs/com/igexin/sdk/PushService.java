// Stand-in for the Getui push SDK's com.igexin.sdk.PushService (the SDK can't be had): the service
// an app subclasses and passes to PushManager.initialize. In the SDK it holds the connection to
// Getui's servers, which can't be had; here it only runs.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
