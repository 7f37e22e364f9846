/*
 * Checks that the music service makes one looping player of the background track on its first
 * start, keeps that player when started again, and releases it on destroy. The service is built
 * from the intent the start screen sent at launch, and the create listener records every player
 * made after it is set, so the list size counts the service's players.
 */
package com.evbeto.prokicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSoundServiceTest {
    @Test
    public void loopsOneTrackWhileStarted() {
        Launch.startApp();
        List<MediaPlayer> players = new ArrayList<>();
        // Set after the app starts, so only players created from here on are counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertEquals(R.raw.background_sound, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());

        // A second start with a new id must take the branch that keeps the existing player.
        service.startCommand(0, 2);
        assertEquals(1, players.size());

        service.destroy();
        // END is the shadow player's state once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
