/*
 * Drives the fight screen through Robolectric as a player would: the screen is opened from the
 * start screen through Launch, a hold on the root view swings the aim arrow, and the release
 * throws the ball. The choreographer and main looper then advance together in 16 ms steps so that
 * animations and posted checks run. Results are read back from the views (score text, referee
 * drawable, apple and ball translations, the end dialog) and from media players created after
 * setup. openFight must run before any view lookup, since fight stays null until then.
 */
package com.evbeto.prokicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The field as robolectric.properties sets the screen: 640 x 360 dp landscape at xxhdpi. */
@RunWith(RobolectricTestRunner.class)
public class FightActivityTest {
    /** Holds that release the arrow at about -48 degrees, which meets the apple, and at 8, which misses. */
    private static final int HIT_HOLD_MS = 1300, MISS_HOLD_MS = 200;

    /**
     * Records the services the app starts and stops, for the music checks.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Filled by the create listener set in startApp and never cleared within a test, so its size
     * counts every player made since setup.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private MainActivity main;
    private ActivityController<FightActivity> controller;
    private FightActivity fight;

    @Before
    public void startApp() {
        // Animators step with the clock, one 16 ms frame at a time.
        ShadowChoreographer.setPaused(true);
        // Matches the 16 ms step below, so each looper idle runs exactly one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        main = Launch.startApp().get();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void openFight() {
        controller = Launch.beginFight(main);
        fight = controller.get();
    }

    private View view(int id) {
        return fight.findViewById(id);
    }

    private String score() {
        return ((TextView) view(R.id.tvCount)).getText().toString();
    }

    private int refereeImage() {
        return shadowOf(((ImageView) view(R.id.ivReferee)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Rounds up to whole 16 ms frames: step(500) runs 32 frames (512 ms), step(1300) runs 82 (1312
     * ms), step(1600) runs exactly 100.
     */
    private static void step(int millis) {
        for (int i = 0; i < millis; i += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private void touch(int action) {
        // Down and up use the same point, so only the hold time between them sets the throw.
        long now = SystemClock.uptimeMillis();
        // The event is built at the current uptime and sent to the root view, which receives the
        // screen's touches.
        view(R.id.root).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 300, 600, 0));
    }

    private void press(int holdMillis) {
        // The arrow swings for as long as the finger stays down, so the hold length picks the
        // release angle.
        touch(MotionEvent.ACTION_DOWN);
        step(holdMillis);
        touch(MotionEvent.ACTION_UP);
    }

    /** A throw, then the wait for its miss check. */
    private void throwBall(int holdMillis) {
        press(holdMillis);
        // 1600 ms covers the flight, the return and the check that follows a throw.
        step(1600);
    }

    @Test
    public void holdSwingsTheArrowAndReleaseThrowsAlongIt() {
        openFight();
        View arrow = view(R.id.ivArrow), ball = view(R.id.ivBall);
        assertEquals(View.GONE, arrow.getVisibility());
        touch(MotionEvent.ACTION_DOWN);
        // The arrow appears only while the touch is held.
        assertEquals(View.VISIBLE, arrow.getVisibility());
        step(HIT_HOLD_MS);
        float angle = arrow.getRotation();
        // The hit hold lands well inside this window; the javadoc above gives about -48 degrees.
        assertTrue(angle < 10 && angle > -70);
        touch(MotionEvent.ACTION_UP);
        assertEquals(View.GONE, arrow.getVisibility());
        step(500);
        assertTrue(ball.getTranslationX() > 0);
        // The ball's y/x ratio equals angle * 30 / 3500 within 0.001, which shows the ball follows
        // the arrow's direction.
        assertEquals(angle * 30 / 3500, ball.getTranslationY() / ball.getTranslationX(), 0.001);
        // After about 1.1 s in all, the ball is back at its starting place.
        step(600);
        assertEquals(0, ball.getTranslationX(), 0);
        assertEquals(0, ball.getTranslationY(), 0);
    }

    @Test
    public void throwsIntoTheBandKnockTheAppleAndScore() {
        openFight();
        press(HIT_HOLD_MS);
        // Halfway through the throw the bonus view is shown and the apple is pushed down.
        step(500);
        assertEquals(View.VISIBLE, view(R.id.llAdd).getVisibility());
        assertTrue(view(R.id.ivApple).getTranslationY() > 0);
        // The remaining 1100 ms (1104 after rounding) brings the total to the 1600 ms of
        // throwBall, by which time both are reset and the point is counted.
        step(1100);
        assertEquals(View.GONE, view(R.id.llAdd).getVisibility());
        assertEquals(0, view(R.id.ivApple).getTranslationY(), 0);
        assertEquals("1", score());
        throwBall(HIT_HOLD_MS);
        assertEquals("2", score());
        // A miss leaves the score unchanged.
        throwBall(MISS_HOLD_MS);
        assertEquals("2", score());
    }

    @Test
    public void eachMissMovesTheRefereeAndTheThirdEndsTheGame() {
        openFight();
        // A hit first, so the end dialog has a score of 1 to show.
        throwBall(HIT_HOLD_MS);
        assertEquals(R.drawable.ic_referee1, refereeImage());
        throwBall(MISS_HOLD_MS);
        assertEquals(R.drawable.ic_referee2, refereeImage());
        throwBall(MISS_HOLD_MS);
        assertEquals(R.drawable.ic_referee3, refereeImage());
        // Two misses do not end the game.
        assertNull(ShadowDialog.getLatestDialog());
        throwBall(MISS_HOLD_MS);
        assertEquals(R.drawable.ic_referee4, refereeImage());
        // The newest player is the one made for the loss sound.
        MediaPlayer loose = players.get(players.size() - 1);
        assertEquals(R.raw.loose, shadowOf(loose).getSourceResId());
        assertTrue(loose.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void endGameDialogRestartsOrLeaves() {
        openFight();
        throwBall(HIT_HOLD_MS);
        // Three misses end the game and bring up the dialog.
        for (int i = 0; i < 3; i++) {
            throwBall(MISS_HOLD_MS);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Restart closes the dialog and clears both the score and the miss count.
        dialog.findViewById(R.id.ivRestart).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0", score());
        assertEquals(R.drawable.ic_referee1, refereeImage());

        // Three more misses are needed, which shows the restart also reset the miss count.
        for (int i = 0; i < 3; i++) {
            throwBall(MISS_HOLD_MS);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.ivMenu).performClick();
        assertTrue(fight.isFinishing());
    }

    @Test
    public void pauseMenuOpensClosesRestartsAndLeaves() {
        openFight();
        // While paused, the menu takes the place of the pause button.
        view(R.id.ivPause).performClick();
        assertEquals(View.VISIBLE, view(R.id.rlMenu).getVisibility());
        assertEquals(View.GONE, view(R.id.ivPause).getVisibility());
        view(R.id.iv_cancel).performClick();
        assertEquals(View.GONE, view(R.id.rlMenu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ivPause).getVisibility());

        throwBall(HIT_HOLD_MS);
        // A hit and a miss leave a score and a moved referee for the restart to clear.
        throwBall(MISS_HOLD_MS);
        view(R.id.ivPause).performClick();
        // Restart from the pause menu closes the menu and resets the game.
        view(R.id.ivRestart).performClick();
        assertEquals(View.GONE, view(R.id.rlMenu).getVisibility());
        assertEquals("0", score());
        assertEquals(R.drawable.ic_referee1, refereeImage());

        view(R.id.ivPause).performClick();
        // Menu from the pause menu finishes the fight.
        view(R.id.ivMenu).performClick();
        assertTrue(fight.isFinishing());
    }

    @Test
    public void rectangleResizesEveryTwoSecondsUntilPaused() throws InterruptedException {
        openFight();
        View rect = view(R.id.ivRect);
        // The timer ticks on real time, at 1 ms and then every 2 s; each check falls between ticks.
        Thread.sleep(500);
        step(500);
        assertEquals(400, rect.getLayoutParams().height);
        Thread.sleep(2000);
        step(500);
        // After the second tick the height drops from 400 to 200.
        assertEquals(200, rect.getLayoutParams().height);
        // Once paused, the timer no longer ticks, so the height holds at 200.
        controller.pause();
        Thread.sleep(2000);
        step(500);
        assertEquals(200, rect.getLayoutParams().height);
    }

    @Test
    public void musicFollowsTheScreenWhenOn() {
        openFight();
        // Drops earlier starts so that the next started service is the one from resume.
        shadowApp.clearStartedServices();
        controller.pause();
        Launch.assertMusicService(shadowApp.getNextStoppedService());
        controller.resume();
        Launch.assertMusicService(shadowApp.getNextStartedService());
        // Back stops the music and finishes the fight.
        fight.onBackPressed();
        Launch.assertMusicService(shadowApp.getNextStoppedService());
        assertTrue(fight.isFinishing());

        // Music off on the start screen, which sends its own stop.
        main.findViewById(R.id.music_on).performClick();
        shadowApp.getNextStoppedService(); // the start screen's own stop, not the fight's
        openFight();
        shadowApp.clearStartedServices();
        controller.pause().resume();
        fight.onBackPressed();
        // With music off, the fight neither starts nor stops the service on pause, resume or back.
        assertNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void soundOnMakesThePunchPlayer() {
        openFight();
        // With sound on, the fight makes exactly one player, for punch1, and does not play it yet.
        assertEquals(1, players.size());
        assertEquals(R.raw.punch1, shadowOf(players.get(0)).getSourceResId());
        assertFalse(players.get(0).isPlaying());

        main.findViewById(R.id.unmute_volume).performClick();
        openFight();
        // The list still holds only the first fight's player, so with sound off the second fight
        // made none.
        assertEquals(1, players.size());
    }
}
