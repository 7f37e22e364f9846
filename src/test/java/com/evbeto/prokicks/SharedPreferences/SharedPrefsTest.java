/*
 * Round-trips each value through SharedPrefs. A fresh store returns an empty string for the three
 * text values and 0 for the video position. A second instance on the same application then reads
 * back what the first one saved, which shows the values persist in preferences and not in the
 * object.
 */
package com.evbeto.prokicks.SharedPreferences;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsBackWhatWasSavedAndEmptyWhenNever() {
        SharedPrefs prefs = new SharedPrefs(app);
        assertEquals("", prefs.getVibrationState());
        assertEquals("", prefs.getMusicState());
        assertEquals("", prefs.getPunchsound());
        assertEquals(0, prefs.getVideoPosition());

        prefs.setVibrationState("yes");
        prefs.setMusicState("no");
        prefs.setPunchsound("punch1");
        prefs.setVideoPosition(1234L);
        // A new instance has no in-memory copy, so these reads must come from stored preferences.
        SharedPrefs reopened = new SharedPrefs(app);
        assertEquals("yes", reopened.getVibrationState());
        assertEquals("no", reopened.getMusicState());
        assertEquals("punch1", reopened.getPunchsound());
        assertEquals(1234L, reopened.getVideoPosition());
    }
}
