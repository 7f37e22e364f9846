package com.evbeto.prokicks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as a user does: the launcher's activity, then its begin_fight button. */
final class Launch {
    private Launch() {
    }

    static ActivityController<MainActivity> startApp() {
        // Robolectric's media player plays any sound file it is told about; tell it about all.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static ActivityController<FightActivity> beginFight(MainActivity main) {
        main.findViewById(R.id.begin_fight).performClick();
        return Robolectric.buildActivity(FightActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Checks that a started or stopped service intent is the music's. */
    static void assertMusicService(Intent intent) {
        assertEquals(BackgroundSoundService.class.getName(), intent.getComponent().getClassName());
    }
}
