package com.evbeto.prokicks;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the background music in a loop while started. MainActivity and FightActivity start and
 * stop it with the music toggle.
 */
public class BackgroundSoundService extends Service {
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the music plays keeps the one player.
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.background_sound);
            player.setLooping(true);
            player.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
