/*
 * Handles incoming push messages. Each one is posted as a system notification that opens
 * mainscreen and stored as a record in Global.messageList, which Global.onCreate must already have
 * created. The notification body becomes the record's text and an optional "type" entry in the
 * data payload becomes its type. The record also gets a numeric id and the receipt time, and that
 * number is also used as the notification id.
 */
package com.prironor;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    // custom dialog
    private void ShowMessage(String Messaggio){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_2);
        dialog.setTitle("NORVALE");
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(Messaggio);
        Button ButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);

        // if button is clicked, close the custom dialog
        ButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String Type = "";
        String message = remoteMessage.getNotification().getBody();
        String MessageId = remoteMessage.getMessageId();
        // Id follows the list size, so with three stored records the next is 4. The list is empty
        // again after a process restart, and notifying with an id already shown replaces that
        // notification.
        int Id = Global.messageList.size()+1;

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        //Recupero il tipo del messaggio dal payload
        try {
            Map<String, String> params = remoteMessage.getData();
            JSONObject object = new JSONObject(params);
            // getString throws JSONException when the payload has no "type" key, which leaves Type
            // empty.
            Type = object.getString("type");
        }catch (JSONException e){
            //Non ci sono informazioni aggiuntive nel payload del messaggio
        }
        //Creo la notifica
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.mipmap.ic_launcher, "Norvale Message", System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND; // Aggiungiamo il suono al messaggio.
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // Auto cancellazione al click
        Intent notificationIntent = new Intent(this, mainscreen.class);
        // Tapping the notification starts mainscreen through this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, "Norvale", message, pendingIntent);
        notificationManager.notify(Id, notification); // Registrazione della notifica con PendingIntent

        HashMap<String, Object> item = new HashMap<>();
        item.put("MESSAGGIO", message);
        item.put("ID", Integer.toString(Id));
        item.put("TYPE", Type);
        //Recupero la data corrente
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        item.put("DATA", currentDateandTime);
        // Appending grows the list, which raises the Id of the next message by one.
        Global.messageList.add(item);

    }

    /**
     * Reads this process's importance via getMyMemoryState; true when it is foreground or visible.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

}
