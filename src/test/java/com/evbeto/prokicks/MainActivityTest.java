/*
 * Tests the start screen from a launcher start: the immersive window and initial state, each of
 * the three on/off toggles, the extras passed to the fight, and what back undoes. Saved choices
 * are checked by reading the "MMArmy" preference file directly. Each test begins after
 * Launch.startApp in setup, so the launch buzz and the music start have already happened before
 * the test body runs.
 */
package com.evbeto.prokicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * The same preference file the activity writes, read here to check what was stored.
     */
    private final SharedPreferences settings = app.getSharedPreferences("MMArmy", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowVibrator vibrator;

    @Before
    public void startFromLauncher() {
        controller = Launch.startApp();
        activity = controller.get();
        // The shadow keeps a record of every vibrate and cancel the activity has made so far.
        vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each toggle is a pair of views, and exactly one of the pair is visible at a time.
     */
    private void assertShown(int shown, int hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
    }

    @Test
    public void startIsFullScreenWithEverythingOn() {
        // The 10 ms launch buzz was recorded during setup.
        assertEquals(10, vibrator.getMilliseconds());
        // The immersive flags are applied only once the window gains focus.
        controller.windowFocusChanged(true);
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking keeps only the three flags, so other bits set on the decor view do not matter.
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        assertShown(R.id.unmute_volume, R.id.mute_volume);
        assertShown(R.id.vibration_on, R.id.vibration_off);
        assertShown(R.id.music_on, R.id.music_off);
        // These are the literal values stored after launch.
        assertEquals("yes", settings.getString("music", ""));
        assertEquals("no", settings.getString("vibration", ""));
        // Launch also starts the music service.
        Launch.assertMusicService(shadowApp.getNextStartedService());
    }

    @Test
    public void soundToggleSwitchesBothWays() {
        click(R.id.unmute_volume);
        assertShown(R.id.mute_volume, R.id.unmute_volume);
        click(R.id.mute_volume);
        assertShown(R.id.unmute_volume, R.id.mute_volume);
    }

    @Test
    public void vibrationToggleCancelsAndBuzzes() {
        click(R.id.vibration_on);
        assertShown(R.id.vibration_off, R.id.vibration_on);
        // Turning vibration off cancels any buzz in progress.
        assertTrue(vibrator.isCancelled());
        click(R.id.vibration_off);
        assertShown(R.id.vibration_on, R.id.vibration_off);
        // Turning it back on buzzes for 10 ms as confirmation.
        assertTrue(vibrator.isVibrating());
        assertEquals(10, vibrator.getMilliseconds());
    }

    @Test
    public void musicToggleStopsAndStartsTheService() {
        // Removes the launch start, so the next started service is the one from the toggle.
        shadowApp.clearStartedServices();
        click(R.id.music_on);
        assertShown(R.id.music_off, R.id.music_on);
        Launch.assertMusicService(shadowApp.getNextStoppedService());
        assertEquals("no", settings.getString("music", ""));
        click(R.id.music_off);
        assertShown(R.id.music_on, R.id.music_off);
        Launch.assertMusicService(shadowApp.getNextStartedService());
        assertEquals("yes", settings.getString("music", ""));
    }

    @Test
    public void beginFightSendsTheToggles() {
        click(R.id.begin_fight);
        Intent fight = shadowOf(activity).getNextStartedActivity();
        assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
        assertEquals("yes", fight.getStringExtra("vibration"));
        assertEquals("yes", fight.getStringExtra("music"));
        assertEquals("yes", fight.getStringExtra("sound"));
        // The -1 default means the test fails if the activity sends no timing extra.
        assertEquals(0, fight.getIntExtra("timing", -1));

        // All three toggles off, and each extra then reads no.
        click(R.id.vibration_on);
        click(R.id.music_on);
        click(R.id.unmute_volume);
        click(R.id.begin_fight);
        fight = shadowOf(activity).getNextStartedActivity();
        assertEquals("no", fight.getStringExtra("vibration"));
        assertEquals("no", fight.getStringExtra("music"));
        assertEquals("no", fight.getStringExtra("sound"));
    }

    @Test
    public void backFinishesAndSilences() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back stops the music and the vibration, and restores the sound toggle to unmuted.
        Launch.assertMusicService(shadowApp.getNextStoppedService());
        assertFalse(vibrator.isVibrating());
        assertShown(R.id.unmute_volume, R.id.mute_volume);
    }

    @Test
    public void backBelowApi23LeavesNoStreamMuted() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK 22 reaches the activity's pre-API-23 stream muting.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // On that path, muting sound mutes the ring stream.
            click(R.id.unmute_volume);
            assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
            activity.onBackPressed();
            // Back must unmute each of these four streams.
            for (int stream : new int[] {AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING,
                    AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM}) {
                assertFalse(audio.isStreamMute(stream));
            }
        } finally {
            // Restored even on failure, so later tests see the real level again.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
