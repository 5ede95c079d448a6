// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (the SDK can't be had): only the
// members the app calls. initialize starts the app's push service and gives this device its client
// id (kept in the "getui_standin" preferences); once the app's GTIntentService is registered, the id
// is handed to its onReceiveClientId, as the SDK does when it comes online. deliver hands a pushed
// payload to the intent service's onReceiveMessageData, as Getui's server would (for tests and
// testers).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private String clientId;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).apply();
        }
        sendClientId(context);
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
        intentService = userIntentService;
        sendClientId(context);
    }

    /** null until initialize */
    public String getClientid(Context context) {
        return clientId;
    }

    /** A message pushed to this device: its payload reaches the registered intent service. */
    public static void deliver(Context context, byte[] payload) {
        instance.send(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private void sendClientId(Context context) {
        if (clientId != null)
            send(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    private void send(Context context, Intent extras) {
        if (intentService != null)
            context.startService(extras.setClass(context, intentService));
    }
}
