/*
 * Runs the main menu screen: three pairs of image buttons toggle sound, vibration and background
 * music, and a fight button starts FightActivity with the chosen settings as extras. In each pair
 * one button is VISIBLE and the other GONE, and the visible one shows the current setting; tapping
 * it calls the private toggle method that swaps the pair, rewrites the matching state field and,
 * for music, starts or stops BackgroundSoundService. onResume turns all three settings on every
 * time the screen returns, and it also creates the SharedPrefs the music toggles write to. The
 * window is kept in sticky immersive mode by reapplying the same flags on focus gain and when the
 * bars reappear.
 */
package com.evbeto.prokicks;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.evbeto.prokicks.SharedPreferences.SharedPrefs;

public class MainActivity extends AppCompatActivity {
    /**
     * The fight button reads each setting from which button of its pair is GONE, not from the
     * state fields.
     */
    ImageButton mute_volume, unmute_volume,vibration_off,vibration_on,begin_fight,music_on,music_off;
    private SharedPrefs sharedPrefs;
    /**
     * Sent to FightActivity as the "timing" extra; this class never changes it from 0.
     */
    private int currentPosition = 0;
    /**
     * Each holds "yes", "no" or the initial empty string; the value written is chosen inside each
     * toggle method (vibrationOn writes "no", for example), so read them together with those
     * methods.
     */
    private String vibration_state = "",music_state = "", sound_state = "";
    private View decorView;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Hide/show system ui components
        decorView = getWindow().getDecorView();
        // Complements onWindowFocusChanged by restoring immersive mode when the bars come back
        // while the window keeps focus.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, OR FULLSCREEN flags are set.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                    // SYSTEM_UI_FLAG_VISIBLE means the bars have been shown, so the hide flags
                    // are applied again to return to immersive mode.
                    decorView.setSystemUiVisibility(hideSystemUiComponents());
                }
            }
        });

        begin_fight = findViewById(R.id.begin_fight);

        mute_volume = findViewById(R.id.mute_volume);
        unmute_volume = findViewById(R.id.unmute_volume);

        vibration_off = findViewById(R.id.vibration_off);
        vibration_on = findViewById(R.id.vibration_on);

        music_off = findViewById(R.id.music_off);
        music_on = findViewById(R.id.music_on);

        begin_fight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FightActivity.class);
                intent.putExtra("timing", currentPosition);
                //Send vibration, music, sound states to FightActivity
                if (vibration_off.getVisibility()==View.GONE){
                    vibration_state = "yes";
                    intent.putExtra("vibration", vibration_state);
                }else{
                    vibration_state = "no";
                    intent.putExtra("vibration", vibration_state);
                }
                if (music_off.getVisibility()==View.GONE){
                    music_state = "yes";
                    intent.putExtra("music", music_state);
                }else{
                    music_state = "no";
                    intent.putExtra("music", music_state);
                }
                if (unmute_volume.getVisibility()==View.GONE){
                    sound_state = "no";
                    intent.putExtra("sound", sound_state);
                }else{
                    sound_state = "yes";
                    intent.putExtra("sound", sound_state);
                }
                startActivity(intent);
            }
        });

        //Show the vibration buttons matching the current vibration state
        if (vibration_state.equals("yes")){
            vibration_on.setVisibility(View.VISIBLE);
            vibration_off.setVisibility(View.GONE);
        }else if (vibration_state.equals("no")){
            vibration_on.setVisibility(View.GONE);
            vibration_off.setVisibility(View.VISIBLE);
        }
        //Show the music buttons matching the current music state
        if (music_state.equals("yes")){

            //When the background sound button is on, start service
            //start playing background music
            music_on.setVisibility(View.VISIBLE);

            Intent svc=new Intent(this, BackgroundSoundService.class);
            startService(svc);

            music_off.setVisibility(View.GONE);
        }else if (music_state.equals("no")){
            music_on.setVisibility(View.GONE);
            music_off.setVisibility(View.VISIBLE);
        }
        //Show the sound buttons matching the current sound state
        if (sound_state.equals("yes")){
            unmute_volume.setVisibility(View.VISIBLE);
            mute_volume.setVisibility(View.GONE);
        }else if (sound_state.equals("no")){
            unmute_volume.setVisibility(View.GONE);
            mute_volume.setVisibility(View.VISIBLE);
        }

        // Tapping the visible button switches to the other state: tapping mute_volume unmutes,
        // tapping unmute_volume mutes, and the vibration and music pairs below work the same way.
        mute_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unmuteVolume();
            }
        });

        unmute_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteVolume();
            }
        });

        vibration_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrationOff();
            }
        });

        vibration_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrationOn();
            }
        });

        //Stop playing background sound service
        music_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicOff();
            }
        });

        //Start playing background sound
        music_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicOn();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then music is stopped, vibration is cancelled and, below
        // API 23, the device's notification, ring, call and system streams are unmuted, so none
        // stays muted after the app has gone.
        super.onBackPressed();
        musicOff();
        vibrationOff();
        unmuteVolume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // musicOn and musicOff write through this field, so they need onResume to have run first.
        sharedPrefs = new SharedPrefs(getApplicationContext());
        // The stored vibration and music values are reset on every resume, whatever was chosen
        // before leaving.
        sharedPrefs.setVibrationState("no");
        sharedPrefs.setMusicState("yes");
        music_state = "yes";
        sound_state = "yes";
        vibration_state = "yes";
        // The toggles overwrite the fields just set, leaving music_state "yes", vibration_state
        // "no" and sound_state "no": every resume shows music on, vibration on with a short buzz
        // on API 26 and later, and sound unmuted.
        musicOn();
        vibrationOn();
        unmuteVolume();
    }

    /**
     * Records "no" in both the preferences and music_state, then stops the service; stopping a
     * service that is not running does nothing.
     */
    private void musicOff() {
        music_off.setVisibility(View.VISIBLE);
        music_on.setVisibility(View.GONE);
        sharedPrefs.setMusicState("no");
        music_state = "no";
        stopService(new Intent(MainActivity.this, BackgroundSoundService.class));
        sharedPrefs = new SharedPrefs(MainActivity.this);
    }

    private void musicOn() {
        music_off.setVisibility(View.GONE);
        music_on.setVisibility(View.VISIBLE);
        sharedPrefs.setMusicState("yes");
        music_state = "yes";

        // If the service is already running, this delivers another start request to it instead of
        // creating a second instance.
        startService(new Intent(MainActivity.this, BackgroundSoundService.class));
    }

    /**
     * On API 26 and later any vibration in progress is also cancelled; below that only the buttons
     * and vibration_state change.
     */
    private void vibrationOff(){
        vibration_off.setVisibility(View.VISIBLE);
        vibration_on.setVisibility(View.GONE);
        vibration_state = "yes";
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.cancel();
        }
    }

    private void vibrationOn(){
        vibration_off.setVisibility(View.GONE);
        vibration_on.setVisibility(View.VISIBLE);
        vibration_state = "no";
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Short 10 ms vibration as feedback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot (10,VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    private void unmuteVolume(){
        mute_volume.setVisibility(View.GONE);
        unmute_volume.setVisibility(View.VISIBLE);
        sound_state = "no";
        // Streams are muted or unmuted only below API 23 (M); on newer versions only the buttons
        // and sound_state change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
    }

    /**
     * Mutes the notification, ring, voice call and system streams; the music stream, which carries
     * media playback, is not among them.
     */
    private void muteVolume(){
        mute_volume.setVisibility(View.VISIBLE);
        unmute_volume.setVisibility(View.GONE);
        sound_state = "yes";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
            audioManager.setStreamMute(AudioManager.STREAM_RING, true);
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs whenever the window regains focus, for example after returning from FightActivity
        // or closing a dialog, so the screen goes back to immersive mode.
        if (hasFocus) {
            decorView.setSystemUiVisibility(hideSystemUiComponents());
        }
    }

    /**
     * The LAYOUT flags lay the content out as if the bars were already hidden, so it does not
     * resize when they come and go; IMMERSIVE_STICKY lets a swipe show the bars only briefly,
     * without a visibility change being reported.
     */
    private int hideSystemUiComponents(){
        //Hide/show system ui components
        return  View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
