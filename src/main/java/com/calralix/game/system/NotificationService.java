/*
 * Posts one local notification per start request. onCreate fetches the NotificationManager and, on
 * API 26 and later, registers the notification channel; each onStartCommand then reads the content
 * and id extras and posts a notification that opens AppActivity when tapped. A bound client
 * receives a LocalBinder whose getService returns this service.
 */
package com.calralix.game.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.calralix.game.td.R;
import com.calralix.game.utils.Consts;
import com.calralix.game.utils.Logger;

import org.cocos2dx.javascript.AppActivity;

public class NotificationService extends Service {
    private String tag = "NotificationService";
    private NotificationManager notificationManager;
    /**
     * Created once per service instance, so every bind returns the same binder.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(tag, "onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the same channel id again updates its name and
        // description instead of adding a second channel.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            String name = getString(R.string.yxasg_notify_channel);
            String channelDesc = getString(R.string.yxasg_notify_channel_desc);
            NotificationChannel channel = new NotificationChannel(Consts.NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDesc);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String notificationContent = intent.getStringExtra(Consts.NOTIFICATION_CONTENT);
        // A missing id extra defaults to 0, so every post without one reuses id 0 and replaces the
        // previous notification.
        int notificationId = intent.getIntExtra(Consts.NOTIFICATION_ID_KEY, 0);
        Logger.debug(tag, String.format("onStartCommand flags = %d, id = %d, content = %s", flags, notificationId, notificationContent));
        Intent notifyIntent = new Intent(this, AppActivity.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK clears
        // the existing task before AppActivity starts.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Uses the same request code and intent every time, so one PendingIntent is shared by all
        // notifications; FLAG_IMMUTABLE exists only from API 23, so older versions pass 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Consts.REQUEST_NOTIFICATION_CODE, notifyIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, Consts.NOTIFICATION_CHANNEL_ID) : new Notification.Builder(this);
        // setAutoCancel removes the notification once the user taps it.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationContent)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, builder.build());
        // NOT_STICKY means that if the process is killed, the service is not recreated until a new
        // start request arrives.
        return Service.START_NOT_STICKY;
    }
}
