/*
 * Wraps a private preference file named "MMArmy" that stores vibration, music and punch-sound
 * settings as strings and a video position as a long. Each setter writes one key and commits at
 * once; each getter returns "" for a missing string key and 0 for a missing position.
 */
package com.evbeto.prokicks.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class SharedPrefs {
    private Context context;
    private SharedPreferences sharedpreferences;

    public SharedPrefs(Context context){
        this.context = context;
        // A null context throws NullPointerException here; the application context is used so the
        // preferences handle is not tied to the activity passed in.
        sharedpreferences = Objects.requireNonNull(context).getApplicationContext().getSharedPreferences("MMArmy", Context.MODE_PRIVATE);

    }

    public void setVibrationState(String vibration){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("vibration",vibration);
        // commit writes synchronously and returns whether it succeeded; the result is ignored, as
        // in the other setters.
        editor.commit();
    }

    public String getVibrationState(){
        return sharedpreferences.getString("vibration","");
    }

    public void setMusicState(String music){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("music",music);
        editor.commit();
    }

    public String getMusicState(){
        return sharedpreferences.getString("music","");
    }

    //Punch sound
    public void setPunchsound(String punch){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("punch",punch);
        editor.commit();
    }

    public String getPunchsound(){
        return sharedpreferences.getString("punch","");
    }

    public void setVideoPosition(long videoPosition){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("videoPosition",videoPosition);
        editor.commit();
    }

    public long getVideoPosition(){
        return sharedpreferences.getLong("videoPosition",0);
    }

}
