/*
 * Runs radio playback as a started service. A broadcast receiver registered in onCreate listens
 * for the "getting_data" action and, based on a boolean extra, plays or pauses the shared
 * PlayerStreaming instance. Starting playback posts an ongoing notification and moves the service
 * to the foreground. Pausing takes it out of the foreground and removes the notification.
 * onDestroy releases the player and unregisters the receiver, so playback state lives in the
 * singleton rather than in this service.
 */
package br.com.cyroto.radio102fmdebraganca.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.cyroto.radio102fmdebraganca.R;
import br.com.cyroto.radio102fmdebraganca.activities.MainActivity;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class PlayerService extends Service {

    /**
     * Request code for the pending intent that reopens MainActivity from the notification.
     */
    public static final int PLAYER_REQUEST_CODE = 1007;
    /**
     * One id shared by notify, startForeground and cancel, so all three act on the same
     * notification.
     */
    public static final int NOTIFICATION_PLAYER_ID = 2007;
    public static final String PLAYER_INTENT = "player.broadcast";
    /**
     * Extra key holding the requested play state; a missing extra reads as false, which pauses.
     */
    public static final String PLAYER_PLAY_PAUSE = "PLAYER_PLAY_PAUSE";
    public static final String PLAYER_STATUS_EXTRAS = "player_status_extras";

    private BroadcastReceiver playerBroadcast;


    @Override
    public void onCreate() {
        super.onCreate();
        setBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent, which
     * may then be null, is never read here, because commands arrive only through the receiver.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void setBroadcast() {
        playerBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("getting_data")) {
                    boolean isPlaying = intent.getBooleanExtra(PLAYER_PLAY_PAUSE, false);
                    // Plays only when play is requested and the stream is idle. Every other case,
                    // including a play request while already playing, pauses and clears the
                    // notification.
                    if (isPlaying && !PlayerStreaming.INSTANCE.isPlaying()) {
                        PlayerStreaming.INSTANCE.play();
                        createNotification();
                    } else {
                        PlayerStreaming.INSTANCE.pause();
                        cancelNotification();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("getting_data");
        registerReceiver(playerBroadcast, intentFilter);
    }

    private void createNotification() {
        Intent intentAct = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PLAYER_REQUEST_CODE, intentAct, PendingIntent.FLAG_IMMUTABLE);


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The builder below names the channel
        // "Player", so the channel is created first on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Player", "Sync Service", NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(getColor(R.color.colorPrimary));
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setDescription("Service Name");
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Notification notification = new NotificationCompat.Builder(this, "Player")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Clique para abrir o app")
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_radio)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_PLAYER_ID, notification);
        }
        // Moves the service to the foreground using the notification just posted under the same
        // id.
        startForeground(NOTIFICATION_PLAYER_ID, notification);
    }

    private void cancelNotification() {
        // Passing false keeps the notification when leaving the foreground, so the next step
        // cancels it explicitly.
        stopForeground(false);
        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(NOTIFICATION_PLAYER_ID);
    }

    @Override
    public void onDestroy() {
        // Releases the shared player, then unregisters the receiver that onCreate registered once.
        PlayerStreaming.INSTANCE.release();
        unregisterReceiver(playerBroadcast);
        super.onDestroy();
    }

    private void confiarCertificados() {
        Log.d("ContentValues", "confiarCertificados: Esse streaming tem cerficado duvidoso");
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
