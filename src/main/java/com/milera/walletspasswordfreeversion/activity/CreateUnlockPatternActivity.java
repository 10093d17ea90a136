/*
 * Creates the first unlock pattern, or replaces an existing one after it is verified, using a step
 * machine: 0 checks the saved pattern, 1 records a new one, 2 confirms it. onPatternDetected
 * disables the pattern view, updates text and icons and posts a delayed message code.
 * handleMessage re-enables and clears the view and advances step, or on code 3 opens MainActivity
 * after the confirmed pattern has been saved. onCreate also makes the window fullscreen and
 * applies a fade transition.
 */
package com.milera.walletspasswordfreeversion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.app.BaseActivity;
import com.milera.walletspasswordfreeversion.view.LockPatternUtils;
import com.milera.walletspasswordfreeversion.view.LockPatternView;

import util.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class CreateUnlockPatternActivity extends BaseActivity implements LockPatternView.PatternListener, Handler.Callback {

    private List<LockPatternView.Cell> pattern;
    private LockPatternView patternView;
    private TextView statusText;
    ImageView lockedIcon, unlockedIcon, lockNoticeIcon, wrongIcon, doneSuccessIcon;

    // background animation
    RelativeLayout rootLayout;
    AnimationDrawable backgroundAnimation;

    /**
     * Stage read by onPatternDetected; set by initStep and by handleMessage codes 2 and 4.
     */
    private int step = 0;
    /**
     * Uses this activity as its callback, so messages are handled on the thread that created the
     * activity.
     */
    Handler handler = new Handler(this);

    /**
     * Initialize the step
     */
    private void initStep() {
        // Any saved pattern forces verification first (step 0). With none, a welcome dialog is
        // shown and creation starts at step 1.
        if (LockPatternUtils.getSavedPattern(this).size() != 0) {
            step = 0;
            statusText.setText(R.string.set_lock_pattern_auth);
        } else {
            step = 1;
            statusText.setText(R.string.create_new);
            showWelcomeDialog();
        }
    }

    /**
     * The context must be an Activity or the cast throws; the call replaces the pending transition
     * with the fade_enter and fade_exit animations.
     */
    public static void overrideFadeTransition(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Alert Dialog (first step when started)
     */
    private void showWelcomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.welcome));
        builder.setMessage(getString(R.string.set_lock_pattern_first_message));
        // Back and outside touches cannot dismiss it; OK only closes it, and step is already set.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.strOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Done for every code, because drawing was disabled while the result was shown.
        patternView.setEnabled(true);
        patternView.clearPattern();
        // Code 1 retries verification and resets only the prompt text, leaving the icons as the
        // wrong-pattern branch set them. Code 2 moves to confirmation, code 3 leaves for
        // MainActivity, and code 4 restarts new-pattern entry at step 1.
        switch (msg.what) {
            case 1:
                statusText.setText(R.string.set_lock_pattern_auth);
                break;
            case 2:

                step = 2;
                statusText.setText(R.string.set_lock_pattern_second_step);
                lockedIcon.setVisibility(View.VISIBLE);
                unlockedIcon.setVisibility(View.INVISIBLE);
                lockNoticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                doneSuccessIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:

                Intent intent = new Intent(CreateUnlockPatternActivity.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity and drops the activities above it;
                // finish closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case 4:
                step = 1;
                statusText.setText(R.string.create_new_pattern);
                unlockedIcon.setVisibility(View.VISIBLE);
                lockedIcon.setVisibility(View.INVISIBLE);
                lockNoticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                doneSuccessIcon.setVisibility(View.INVISIBLE);
                break;
        }
        return true;
    }

    @Override
    public void onPatternCleared() {
        statusText.setText(R.string.set_lock_pattern_step_tips);
        lockNoticeIcon.setVisibility(View.VISIBLE);
        wrongIcon.setVisibility(View.INVISIBLE);
        lockedIcon.setVisibility(View.INVISIBLE);
        unlockedIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> patterns) {
        // A step outside 0 to 2 ignores the drawn pattern.
        switch (step) {
            case 0:
                if (LockPatternUtils.isPatternCorrect(this, patterns)) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    patternView.setEnabled(false);
                    statusText.setText(R.string.set_lock_pattern_auth_ok);
                    // Unlike the failure branch, this leaves the icons unchanged; after one second
                    // code 4 shows the unlocked icon and switches to step 1.
                    handler.sendEmptyMessageDelayed(4, 1000);
                } else {
                    patternView.setEnabled(false);
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    statusText.setText(R.string.set_lock_pattern_auth_error);
                    wrongIcon.setVisibility(View.VISIBLE);
                    lockNoticeIcon.setVisibility(View.INVISIBLE);
                    lockedIcon.setVisibility(View.INVISIBLE);
                    unlockedIcon.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                break;

            case 1:
                patternView.setEnabled(false);
                // Kept as a separate list for the comparison in step 2.
                pattern = new ArrayList<>(patterns);
                statusText.setText(R.string.set_lock_pattern_first_step_tips);
                // Posted before the icon updates, but those run now on this thread, long before
                // the one-second message is handled.
                handler.sendEmptyMessageDelayed(2, 1000);
                doneSuccessIcon.setVisibility(View.VISIBLE);
                lockedIcon.setVisibility(View.INVISIBLE);
                lockNoticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                unlockedIcon.setVisibility(View.INVISIBLE);
                break;

            case 2:
                if (LockPatternUtils.comparePatterns(pattern, patterns)) {
                    patternView.setEnabled(false);
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    statusText.setText(R.string.set_lock_pattern_second_step_tips);
                    doneSuccessIcon.setVisibility(View.VISIBLE);
                    unlockedIcon.setVisibility(View.INVISIBLE);
                    lockedIcon.setVisibility(View.INVISIBLE);
                    lockNoticeIcon.setVisibility(View.INVISIBLE);
                    wrongIcon.setVisibility(View.INVISIBLE);
                    // Three-second pause before navigating; the save below runs immediately, not
                    // after the delay.
                    handler.sendEmptyMessageDelayed(3, 3000);
                    LockPatternUtils.savePattern(this, patterns);
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.setEnabled(false);
                    statusText.setText(R.string.set_lock_pattern_second_step_error);
                    // Code 4 resets step to 1, so after a mismatch the new pattern must be entered
                    // twice again.
                    handler.sendEmptyMessageDelayed(4, 2000);
                    wrongIcon.setVisibility(View.VISIBLE);
                    lockNoticeIcon.setVisibility(View.INVISIBLE);
                    doneSuccessIcon.setVisibility(View.INVISIBLE);
                    unlockedIcon.setVisibility(View.INVISIBLE);
                    lockedIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_create_unlock_pattern);

        // set fullscreen (remove navigation bar and notification bar)
        View decorView = getWindow().getDecorView();
        // The LAYOUT_ flags let content lay out behind the system bars, while HIDE_NAVIGATION and
        // FULLSCREEN hide the bars. LAYOUT_STABLE keeps the insets fixed as the bars appear and
        // disappear.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // The window-level fullscreen flag also hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set background with animation
        rootLayout  = findViewById(R.id.relative);
        // The root background must be an AnimationDrawable or this cast throws. Fades take 4000
        // ms, and playback begins in onResume.
        backgroundAnimation = (AnimationDrawable) rootLayout.getBackground();
        backgroundAnimation.setEnterFadeDuration(4000);
        backgroundAnimation.setExitFadeDuration(4000);


        statusText = findViewById(R.id.create_unlock_pattern_text);
        patternView = findViewById(R.id.create_unlock_pattern_view);
        patternView.setOnPatternListener(this);
        lockedIcon = findViewById(R.id.icon_locked);
        unlockedIcon = findViewById(R.id.icon_unlocked);
        lockNoticeIcon = findViewById(R.id.lock_notice);
        wrongIcon = findViewById(R.id.icon_wrong);
        doneSuccessIcon = findViewById(R.id.done_success);
        // Runs after every view lookup, because it sets statusText and may show the dialog.
        initStep();
        getSelf();
        overrideFadeTransition(CreateUnlockPatternActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped while paused and restarted in onResume, so it runs only in the foreground.
        if (backgroundAnimation != null && backgroundAnimation.isRunning()) {
            backgroundAnimation.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backgroundAnimation != null && !backgroundAnimation.isRunning()) {
            backgroundAnimation.start();
        }
    }
}
