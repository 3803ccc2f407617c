/*
 * On each incoming push message, whatever its payload, raises the stored unread-notification count
 * by one and sends an in-process "TAG_REFRESH" broadcast.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private SharedpreferencesHandler session;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        session= new SharedpreferencesHandler(getApplicationContext());
        // Reads the count and writes back the value plus one through SharedpreferencesHandler.
        session.setUnreadNotificationCount(session.getNotificationCount()+1);
        sendBroadcastToBaseActivity();
    }

    protected void sendBroadcastToBaseActivity() {
        Intent inent = new Intent("TAG_REFRESH");
        // Only receivers registered with LocalBroadcastManager for "TAG_REFRESH" get this.
        LocalBroadcastManager.getInstance(this).sendBroadcast(inent);
    }



}
