// Stand-in for Firebase's RemoteMessage: built by whoever plays the push service, from the
// sender, the message id, the notification body (null for a data-only message) and the data.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String from, String messageId, String body, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.notification = (body != null) ? new Notification(body) : null;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
