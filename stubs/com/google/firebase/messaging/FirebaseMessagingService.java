// Stand-in for Firebase's FirebaseMessagingService (the push service, not served by Maven
// Central): a Service whose onMessageReceived the push service calls for each message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
