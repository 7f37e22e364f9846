/*
 * A one-touch throwing game: pressing anywhere swings an aiming arrow, and releasing throws the
 * ball along a path whose drop is scaled from the arrow's last angle. While the ball flies, its X
 * and Y animation values are tested against the on-screen left edge of llMain, and a pass inside
 * the window knocks the apple away and raises the hit count shown in tvCount. 1.5 s after each
 * throw the throw count grows, and missShoot derives misses as throws minus hits, swapping referee
 * images and ending the round with a dialog on the third miss. A repeating timer, started in
 * onResume and stopped in onPause, pulses the rectangle's height, and the window is put back into
 * immersive full screen whenever it regains focus or the system bars reappear.
 */
package com.evbeto.prokicks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbeto.prokicks.SharedPreferences.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class FightActivity extends AppCompatActivity {

    /**
     * Rectangle whose layout height the timer pulses between 200 and 400 px.
     */
    ImageView ivRect;
    RelativeLayout ivArrow;
    ImageView ivBall, ivApple, ivReferee;
    /**
     * The two translate animators are rebuilt on every throw; animator is the arrow swing, rebuilt
     * on each touch down and cancelled on touch up.
     */
    ObjectAnimator translateXAnimation, translateYAnimation, animator;
    RelativeLayout llMain;
    LinearLayout llAdd;
    TextView tvCount;
    /**
     * count is throws taken and hitCount is apples struck; missShoot recomputes missCount as count
     * - hitCount rather than counting misses on its own.
     */
    int count = 0, hitCount = 0, missCount = 0;

    /**
     * Tells the next timer tick which way to animate the rectangle; it is flipped when an
     * animation starts, not when it ends.
     */
    private boolean isBig = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Created on the main thread, so the timer's background thread posts its view changes through
     * it to run on the UI thread.
     */
    private Handler mTimerHandler = new Handler();
    ImageView ivPause, iv_cancel, ivRestart, ivMenu;
    RelativeLayout rlMenu;
    ViewGroup _root;
    private View decorView;
    /**
     * These come from the launching Intent; music and sound are compared with "yes", while
     * vibration is only passed on by showSettings.
     */
    private String vibration_state = "";
    private String music_state = "";
    private String sound_state = "";
    private Dialog dialog;
    /**
     * Built only when sound is "yes"; missShoot swaps in the losing sound, and onDestroy releases
     * whichever player is held.
     */
    private MediaPlayer player;
    /**
     * Many Y updates fall inside the hit window during one pass, so this flag lets only the first
     * one start the apple animation; it is cleared when that animation ends.
     */
    boolean animStart = false;
    private SharedPrefs sharedPrefs;
    /**
     * Holds the ball's latest X translation, written by the X listener and read by the Y listener,
     * which receives only its own value.
     */
    final float[] imageXPosition = new float[1];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight);

        ivRect = findViewById(R.id.ivRect);
        ivBall = findViewById(R.id.ivBall);
        ivArrow = findViewById(R.id.ivArrow);
        ivApple = findViewById(R.id.ivApple);
        ivReferee = findViewById(R.id.ivReferee);
        llMain = findViewById(R.id.llMain);
        llAdd = findViewById(R.id.llAdd);
        tvCount = findViewById(R.id.tvCount);
        ivPause = findViewById(R.id.ivPause);
        iv_cancel = findViewById(R.id.iv_cancel);
        ivRestart = findViewById(R.id.ivRestart);
        ivMenu = findViewById(R.id.ivMenu);
        rlMenu = findViewById(R.id.rlMenu);
        _root = findViewById(R.id.root);
        sharedPrefs = new SharedPrefs(FightActivity.this);

        vibration_state = getIntent().getStringExtra("vibration");
        music_state = getIntent().getStringExtra("music");
        sound_state = getIntent().getStringExtra("sound");

        dialog = new Dialog(FightActivity.this);

        // When sound is not "yes", player stays null, which missShoot and onDestroy both check.
        if (sound_state.equals("yes")) {
            player = MediaPlayer.create(this, R.raw.punch1);
            player.setVolume(100, 100);
        }

        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // SYSTEM_UI_FLAG_VISIBLE means the system bars came back, so they are hidden
                // again to keep the game full screen.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                    decorView.setSystemUiVisibility(hideSystemUiComponents());
            }
        });

        // Pausing only swaps the pause button for the menu overlay; the timer and any running
        // animations keep going.
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPause.setVisibility(View.GONE);
                rlMenu.setVisibility(View.VISIBLE);
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPause.setVisibility(View.VISIBLE);
                rlMenu.setVisibility(View.GONE);
            }
        });

        // Closes the overlay, then zeroes the counters and the referee through resetGame.
        ivRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPause.setVisibility(View.VISIBLE);
                rlMenu.setVisibility(View.GONE);
                resetGame();
            }
        });

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPause.setVisibility(View.VISIBLE);
                rlMenu.setVisibility(View.GONE);
                finish();
            }
        });

        // Every touch event makes the arrow visible; returning true consumes the gesture, so this
        // view also receives its ACTION_UP.
        _root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ivArrow.setVisibility(View.VISIBLE);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // touch down code
                    animator = ObjectAnimator.ofFloat(ivArrow, View.ROTATION, 10f, -70f);
                    // Each 2 s leg runs from 10 to -70 degrees, and INFINITE repeats in REVERSE
                    // swing it back and forth, easing at each end, until the finger lifts.
                    animator.setDuration(2000);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.setRepeatMode(ObjectAnimator.REVERSE);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animated value is a Float, and it is read here through its
                            // string form.
                            final float progress = Float.parseFloat(animation.getAnimatedValue().toString());
                            // Copies the swing angle into rotationX, which throwBall reads.
                            // Without this copy rotationX stays 0 and every ball flies flat.
                            ivArrow.setRotationX(progress);
                        }
                    });
                    animator.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // touch up code
                    animator.cancel();
                    // Cancel leaves the arrow at its current angle, which throwBall uses as the
                    // launch angle.
                    throwBall();

                }
                return true;
            }
        });
    }

    /**
     * Hides the arrow, flies the ball 3500 px right for 1 s while testing for a hit, snaps the
     * ball back at the end, and schedules the miss check.
     */
    private void throwBall() {


        ivArrow.setVisibility(View.GONE);

        Log.e("Rotation", ivArrow.getRotationX() + "-----");

        translateXAnimation = ObjectAnimator.ofFloat(ivBall, "translationX", 0, 3500);
        // The drop comes from the arrow's rotationX times 30. The arrow swings between 10 and -70
        // degrees, so the offset runs from 300 down to -2100 px.
        translateYAnimation = ObjectAnimator.ofFloat(ivBall, "translationY", 0, ivArrow.getRotationX() * 30);

        AnimatorSet animSetXY = new AnimatorSet();
        // The set's duration overrides each child's, so both translations run together for 1000 ms
        // with the same default interpolator.
        animSetXY.setDuration(1000);
        animSetXY.playTogether(translateXAnimation, translateYAnimation);
        animSetXY.start();

        translateXAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageXPosition[0] = (float) animation.getAnimatedValue();
            }
        });

        translateYAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Because both animations share timing, Y equals the final drop times X/3500. With
                // llMain 1000 px from the left, a release at -70 degrees gives -2100 × 1000/3500 =
                // -600, a hit, while -40 degrees gives about -343, a miss.
                float imageYPosition = (float) animation.getAnimatedValue();

                // the ball hits the apple when it passes the target area horizontally and vertically
                if (imageXPosition[0] > getRelativeLeft(llMain) - 50 && imageXPosition[0] < getRelativeLeft(llMain) + 50) {

                    // The ball passes llMain part way through its flight, with only that share of
                    // the drop covered, so a hit needs a release angle well below -500 / 30 degrees.
                    if (imageYPosition < -500 && imageYPosition > -700) {

                        if (!animStart) {
                            animStart = true;
                            // The apple is thrown 200 px right and 500 px down in 0.5 s, while
                            // llAdd is shown.
                            ObjectAnimator animation1 = ObjectAnimator.ofFloat(ivApple, "translationX", 0f, 200f);
                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(ivApple, "translationY", 0f, 500f);
                            AnimatorSet animSetXY = new AnimatorSet();
                            animSetXY.setDuration(500);
                            animSetXY.playTogether(animation1, animation2);
                            animSetXY.start();
                            llAdd.setVisibility(View.VISIBLE);
                            // The hit is counted only when the apple's drop finishes, not when the
                            // ball first reaches it.
                            animation2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hitCount++;
                                    tvCount.setText("" + hitCount);
                                    llAdd.setVisibility(View.GONE);
                                    // Each hit builds a new animator with its own listener, so
                                    // this one detaches after a single use.
                                    animation.removeListener(this);
                                    ivApple.clearAnimation();
                                    // Duration 0 snaps the apple straight back to its resting
                                    // place for the next hit.
                                    ivApple.animate().translationX(0).translationY(0).setDuration(0);
                                    animStart = false;

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }

                    }

                }

            }
        });

        translateYAnimation.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Snaps the ball back to its start, so the next throw's translations again begin
                // at 0.
                animator.removeListener(this);
                ivBall.clearAnimation();
                ivBall.animate().translationX(0).translationY(0).setDuration(0);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // 1500 ms outlasts the 1 s flight; every throw schedules its own check, which counts the
        // throw and then re-evaluates misses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                count++;
                missShoot();
            }
        }, 1500);
    }


    /**
     * Zeroes all three counters, shows 0 and restores the first referee image.
     */
    private void resetGame() {
        count = 0;
        hitCount = 0;
        missCount = 0;
        tvCount.setText("" + hitCount);
        ivReferee.setImageResource(R.drawable.ic_referee1);
    }

    /**
     * Misses are derived, not stored: 4 throws with 2 hits give 2 misses and the third referee
     * image. Only values 1 to 3 change anything, and 3 ends the round.
     */
    private void missShoot() {

        missCount = count - hitCount;

        Log.e("MISS", missCount + "----" + count + "----" + hitCount);

        if (missCount == 1) {
            ivReferee.setImageResource(R.drawable.ic_referee2);
        } else if (missCount == 2) {
            ivReferee.setImageResource(R.drawable.ic_referee3);
        } else if (missCount == 3) {
            ivReferee.setImageResource(R.drawable.ic_referee4);
            if (sound_state.equals("yes")) {
                playing_sound_random = R.raw.loose;
                // The previous player is released before a new one takes the field, so only one
                // MediaPlayer is held at a time.
                if (player != null) {
                    player.release();
                }
                player = MediaPlayer.create(FightActivity.this, R.raw.loose);
                player.setVolume(100, 100);
                player.start();
            }

            // The end dialog opens 100 ms after the final referee image is set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            }, 100);


        }
    }

    /**
     * These are static, so their values are shared by every instance of the activity; missShoot
     * assigns playing_sound_random.
     */
    private static int red_player_hits, blue_player_hits, playing_sound_random;


    /**
     * Adds each view's left offset while climbing the parent chain until the parent is the root
     * view. For example, llMain at 40 inside a parent at 960 gives 1000, the value compared with
     * the ball's X translation.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same climb as getRelativeLeft, summing top offsets instead.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * cancel stops future ticks and purge drops the cancelled task; a cancelled Timer cannot be
     * scheduled again, which is why startTimer builds a new one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * The first tick comes after 1 ms and then every 2000 ms; each tick animates the rectangle
     * between 200 and 400 px over 400 ms.
     */
    private void startTimer() {
        //set a new Timer

        mTimer = new Timer();

        //initialize the TimerTask's job
        mTimerTask = new TimerTask() {
            public void run() {
                //use a handler to toggle the rectangle height on the main thread
                mTimerHandler.post(new Runnable() {
                    public void run() {

                        // Changing the LayoutParams height alone does not re-measure the view, so
                        // requestLayout is called on every animation frame.
                        if (!isBig) {
                            ValueAnimator anim = ValueAnimator.ofInt(200, 400);
                            anim.setDuration(400L);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                                    ivRect.getLayoutParams().height = value.intValue();
                                    ivRect.requestLayout();
                                }
                            });
                            anim.start();
                            isBig = true;
                        } else {
                            ValueAnimator anim = ValueAnimator.ofInt(400, 200);
                            anim.setDuration(400L);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                                    ivRect.getLayoutParams().height = value.intValue();
                                    ivRect.requestLayout();
                                }
                            });
                            anim.start();
                            isBig = false;
                        }

                    }
                });
            }
        };

        //schedule the timer, to wake up every 2 seconds
        mTimer.schedule(mTimerTask, 1, 2000);

    }

    /**
     * Runs only while the activity is not finishing and no dialog is showing. It rebuilds the
     * dialog as a transparent full-screen window that shows the hit count, with restart and menu
     * actions, and prints any exception instead of throwing it.
     */
    public void showDialog() {
        try {
            // The plain Dialog built in onCreate is never shown, so this check passes on the first
            // call.
            if (!isFinishing() && !dialog.isShowing()) {

                dialog = new Dialog(FightActivity.this, R.style.AppCompatAlertDialogStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.custom_end_game_dialog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tvDialogCount = dialog.findViewById(R.id.tvCount);
                ImageView ivDialogRestart = dialog.findViewById(R.id.ivRestart);
                ImageView ivDialogMenu = dialog.findViewById(R.id.ivMenu);

                tvDialogCount.setText("" + hitCount);
                ivDialogRestart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetGame();
                    }
                });
                ivDialogMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back to MainActivity with the vibration and music settings, then closes this screen.
     */
    private void showSettings() {
        Intent i = new Intent(FightActivity.this, MainActivity.class);
        i.putExtra("vibration", vibration_state);
        i.putExtra("music", music_state);
        startActivity(i);
        finish();
    }


    /**
     * Stops the background music service on exit when music is on.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (music_state.equals("yes")) {
            stopService(new Intent(FightActivity.this, BackgroundSoundService.class));
        }
        finish();
    }

    /**
     * Together with onResume, this keeps the timer and the music service running only while the
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if (music_state.equals("yes")) {
            stopService(new Intent(FightActivity.this, BackgroundSoundService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        if (music_state.equals("yes")) {
            startService(new Intent(FightActivity.this, BackgroundSoundService.class));
        }
    }


    /**
     * Frees the native resources held by whichever sound player exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * Applies the immersive flags again each time the window gains focus, for example after a
     * dialog closes or the app returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            decorView.setSystemUiVisibility(hideSystemUiComponents());
    }

    /**
     * Sticky immersive mode hides both bars, lays the content out beneath them, and lets a swipe
     * bring the bars back only for a moment.
     */
    private int hideSystemUiComponents() {
        return (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

}
