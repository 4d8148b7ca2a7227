/*
 * Keeps relax-screen audio going under a foreground notification and handles play, pause and stop
 * requests sent to the service as intent actions. The media players live in the static mapplayer
 * map, which other code shares, and each branch of onStartCommand acts on those players or on the
 * notification. The startforeground action posts or rebuilds the notification, whose single button
 * sends actionPause or actionPlay back to this service according to playState. Those branches
 * change the players and then send startforeground again so the button label and action flip. The
 * stop action removes the notification, broadcasts a stop intent, and pauses and forgets every
 * player.
 */
package com.ralvotia.habitminder.relax;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.activity.HabitRelaxDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ForegroundService extends Service {

    public static Map<String, MediaPlayer> mapplayer = new HashMap<String, MediaPlayer>();
    public static Map<String, Integer> maplist = new HashMap<String, Integer>();
    public static String startForeground =  "startforeground";
    public static String stopForeground =  "stopforeground";
    public static String actionMain = "action.main";
    public static String actionPlay = "action.play";
    public static String actionPause = "action.pause";
    public static String actionStop = "action.stop";

    // 1 = playing, 0 = paused
    public int playState = 1;
    // The relax screen's extras (its habit and date), sent with its startforeground, for the
    // notification's tap to open it with
    private Bundle screenExtras = new Bundle();

    /**
     * Pauses only players that are currently playing, then empties the shared map, so later play
     * or pause requests find no players to act on.
     */
    public void pauseAllPlayers(){
        for (String key:mapplayer.keySet()){
            MediaPlayer player = mapplayer.get(key);
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
        mapplayer.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resets to playing so the first notification built by a fresh instance offers Pause.
        playState = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(getClass().getSimpleName(), "In onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        if (intent.getAction().equals(startForeground)) {
            Log.i(getClass().getSimpleName(), "Received Start Foreground Intent ");

            Intent notificationIntent = new Intent(this, HabitRelaxDetailActivity.class);
            notificationIntent.setAction(actionMain);  // A string containing the action name
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Pause and play re-send startforeground with no extras, so getExtras returns null
            // there and the bundle from the last call that carried extras is reused for the tap
            // target.
            if (intent.getExtras() != null) {
                screenExtras = intent.getExtras();
            }
            notificationIntent.putExtras(screenExtras);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any existing pending
            // intent, so a tap always opens the latest habit and date.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent toggleIntent = new Intent(this, ForegroundService.class);
            if (playState == 1) {
                toggleIntent.setAction(actionPause);
            } else {
                toggleIntent.setAction(actionPlay);
            }
            // Runs on every startforeground; creating a channel whose id already exists keeps that
            // channel, and low importance keeps the notification silent.
            NotificationManagerCompat.from(this).createNotificationChannel(
                    new NotificationChannelCompat.Builder("relax_channel", NotificationManagerCompat.IMPORTANCE_LOW).setName("Relax").build());
            // Notification id 1 is reused, so each startforeground call replaces the same
            // notification instead of adding another one.
            startForeground(1, new NotificationCompat.Builder(this, "relax_channel")
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .addAction(0, getString(playState == 1 ? R.string.Hd_Meditate_Pause : R.string.Hd_Meditate_Resume),
                            PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }else if (intent.getAction().equals(actionStop)){
            Log.i(getClass().getSimpleName(), "Clicked stop");
            stopForeground(true);
            stopSelf();
            // Receivers of action.intent.stop learn that playback ended; the players are then
            // paused and the map is cleared.
            Intent intentStop = new Intent();
            intentStop.setAction("action.intent.stop");
            this.sendBroadcast(intentStop);
            pauseAllPlayers();
        }
        else if (intent.getAction().equals(stopForeground)) {
            Log.i(getClass().getSimpleName(), "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }else if (intent.getAction().equals(actionPause)){
            // Sets the state before re-sending startforeground so the rebuilt notification reads
            // Resume and its button sends actionPlay.
            playState = 0;
            for (String key: mapplayer.keySet()){
                MediaPlayer player = mapplayer.get(key);
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            }
            Intent updateNoti = new Intent(this, ForegroundService.class);
            updateNoti.setAction(startForeground);
            startService(updateNoti);
        }else if (intent.getAction().equals(actionPlay)) {
            // Sets the state first so the rebuilt notification shows Pause again; only players
            // that are not already playing are started.
            playState = 1;
            for (String key: mapplayer.keySet()){
                MediaPlayer player = mapplayer.get(key);
                if (player != null && !player.isPlaying()) {
                    player.start();
                }
            }
            Intent updateNoti = new Intent(this, ForegroundService.class);
            updateNoti.setAction(startForeground);
            startService(updateNoti);
        }
        return START_STICKY;
    }

}
