/*
 * Runs the screen capture as a foreground service. Each start command makes sure the notification
 * channel exists and puts the service in the foreground with the media projection type. Only after
 * that does it hand the result code and data extras to ScreenRecorder.startProjection. The class
 * comment requires the projection to run inside such a service, so startForeground must stay ahead
 * of startProjection.
 */
package com.calralix.game.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.calralix.game.td.R;
import com.calralix.game.utils.Consts;

/**
 * Started by ScreenRecorder on Android 10 and later only. From Android 10 a screen capture runs only inside a foreground service of type mediaProjection:
 * this one goes to the foreground, then starts the projection ScreenRecorder was granted.
 */
public class ScreenRecService extends Service {
    private static final int NOTIFICATION_ID = 0x5202;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists is allowed, so every start command can repeat
        // this step.
        nm.createNotificationChannel(new NotificationChannel(Consts.NOTIFICATION_CHANNEL_ID,
                getString(R.string.yxasg_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(this, Consts.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.record_notify_text))
                .build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        // The code extra reads as 0 and data as null when the starter put neither.
        ScreenRecorder.startProjection(intent.getIntExtra("code", 0), intent.getParcelableExtra("data"));
        // Not sticky, so the system does not bring the service back by itself, and each start
        // comes from an intent that carried the projection extras.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
