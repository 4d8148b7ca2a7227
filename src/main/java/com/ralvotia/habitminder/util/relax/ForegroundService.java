/*
 * Android service that keeps relax-sound playback in a foreground notification and pauses, resumes
 * or stops the players in the static mediaPlayers map. Other code fills mediaPlayers and sends
 * intents carrying one of the action strings; onStartCommand dispatches on that action. Pause and
 * play update playState, then send startForegroundAction back to this service so the notification
 * is rebuilt with a button label and toggle action that match the new state. Stop removes the
 * notification, stops the service, broadcasts "action.intent.stop" and pauses and empties the
 * player map.
 */
package com.ralvotia.habitminder.util.relax;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.activity.habit.HabitRelaxDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ForegroundService extends Service {
    /**
     * Static, so players put here by other code are reachable from whichever service instance
     * handles a command, for as long as the process lives.
     */
    public static Map<String, MediaPlayer> mediaPlayers = new HashMap();
    public static Map<String, Integer> playerIds = new HashMap();
    public static String playAction = "action.play";
    public static String pauseAction = "action.pause";
    public static String startForegroundAction = "startforeground";
    public static String stopAction = "action.stop";
    public static String stopForegroundAction = "stopforeground";
    public static String mainAction = "action.main";
    // 1 while playing, 0 while paused
    public int playState = 1;

    /**
     * Pauses each player that is still playing, then empties the map, so later pause and play
     * commands find nothing to act on.
     */
    public void pauseAndClearPlayers() {
        // Looks each player up again by its entry key; null values are skipped by the check below.
        for (Map.Entry<String, MediaPlayer> key : mediaPlayers.entrySet()) {
            MediaPlayer mediaPlayer = mediaPlayers.get(key.getKey());
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        mediaPlayers.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each new service instance starts in the playing state, so its first notification offers
        // Pause.
        this.playState = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ForegroundService", "In onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it recreates a sticky service; 1 is the value
        // of START_STICKY, so the service stays sticky without touching any player.
        if (intent == null) {
            return 1;
        }
        if (intent.getAction().equals(startForegroundAction)) {
            Log.i("ForegroundService", "Received Start Foreground Intent ");
            // Tapping the notification opens HabitRelaxDetailActivity with mainAction, in a new
            // task that replaces any existing one.
            Intent intent2 = new Intent(this, HabitRelaxDetailActivity.class);
            intent2.setAction(mainAction);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Newer Android targets require the mutability flag.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Toggle action for the current play state
            Intent toggleIntent = new Intent(this, ForegroundService.class).setAction(this.playState == 1 ? pauseAction : playAction);
            // Called on every rebuild; Android keeps a single channel per ID, so repeating the
            // call adds no channels.
            NotificationManagerCompat.from(this).createNotificationChannel(
                    new NotificationChannelCompat.Builder("relax_channel", NotificationManagerCompat.IMPORTANCE_LOW).setName("Relax").build());
            // Fixed notification ID 1, so each rebuild replaces the same notification rather than
            // adding one; the button label and its service intent both follow playState.
            startForeground(1, new NotificationCompat.Builder(this, "relax_channel")
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .addAction(0, getString(this.playState == 1 ? R.string.Hd_Meditate_Pause : R.string.Hd_Meditate_Resume),
                            PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE))
                    .build());
        } else if (intent.getAction().equals(stopAction)) {
            Log.i("ForegroundService", "Clicked stop");
            // Order: drop the notification, ask the service to stop, tell listeners through the
            // stop broadcast, then pause and clear the players.
            stopForeground(true);
            stopSelf();
            Intent intent3 = new Intent();
            intent3.setAction("action.intent.stop");
            sendBroadcast(intent3);
            pauseAndClearPlayers();
            return 1;
        } else if (intent.getAction().equals(stopForegroundAction)) {
            Log.i("ForegroundService", "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equals(pauseAction)) {
            // Set before the rebuild below so the new notification shows Resume and its button
            // sends playAction.
            this.playState = 0;
            for (Map.Entry<String, MediaPlayer> key : mediaPlayers.entrySet()) {
                MediaPlayer mediaPlayer = mediaPlayers.get(key.getKey());
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            Intent intent4 = new Intent(this, ForegroundService.class);
            intent4.setAction(startForegroundAction);
            // Reaches onStartCommand of the running instance again, which still holds the
            // playState just set, and refreshes the notification.
            startService(intent4);
        } else if (intent.getAction().equals(playAction)) {
            // Set before the rebuild so the notification switches back to Pause with a pauseAction
            // button.
            this.playState = 1;
            for (Map.Entry<String, MediaPlayer> key2 : mediaPlayers.entrySet()) {
                MediaPlayer mediaPlayer2 = mediaPlayers.get(key2.getKey());
                if (mediaPlayer2 != null && !mediaPlayer2.isPlaying()) {
                    mediaPlayer2.start();
                }
            }
            Intent intent5 = new Intent(this, ForegroundService.class);
            intent5.setAction(startForegroundAction);
            startService(intent5);
        }
        // Asks the system to recreate the service if it is killed; the new instance starts again
        // with playState 1.
        return START_STICKY;
    }
}
