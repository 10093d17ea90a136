/*
 * Walks the user through replacing the stored unlock pattern using a small state machine held in
 * step: 0 checks the saved pattern, 1 records a new one, and 2 asks for it again. Each drawn
 * pattern arrives in onPatternDetected, which disables the view, shows a result and posts a
 * delayed message code. handleMessage then re-enables and clears the view and either moves step on
 * or, for code 3, returns to SettingActivity. onCreate must look up the views before initStep,
 * because initStep writes the status text and may show a dialog.
 */
package com.milera.walletspasswordfreeversion.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.app.BaseActivity;
import com.milera.walletspasswordfreeversion.styletext.RainbowTextView;
import com.milera.walletspasswordfreeversion.view.LockPatternUtils;
import com.milera.walletspasswordfreeversion.view.LockPatternView;

import util.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class ChangeUnlockPatternActivity extends BaseActivity implements LockPatternView.PatternListener, Handler.Callback{

    // variables for pattern settings
    private List<LockPatternView.Cell> pattern;
    /**
     * Current stage read by onPatternDetected: 0 checks the existing pattern, 1 takes the first
     * entry of the new one, 2 confirms it. Only initStep and handleMessage change it.
     */
    private int step = 0;
    private LockPatternView patternView;
    private TextView statusText;
    /**
     * Built with this activity as its callback on the thread that creates the activity, so the
     * delayed result codes are handled back on that thread in handleMessage.
     */
    private final Handler handler = new Handler(this);

    // variables for visible icons
    ImageView lockIcon,wrongIcon,unlockedIcon,noticeIcon,doneIcon;
    CardView cardView;
    RainbowTextView copyrightText;
    private View backgroundView;

    // variables for background animation
    RelativeLayout rootLayout;
    AnimationDrawable backgroundAnimation;

    // animation settings
    private Animation createAlphaAnimation() {
        // A fresh Animation is loaded on each call, so the background and pattern views each get
        // their own instance instead of sharing one.
        return AnimationUtils.loadAnimation(this, R.anim.entry_animation_alpha_from_0_to_1);
    }

    private void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rootLayout  = findViewById(R.id.relative);
        // The background of R.id.relative must be an AnimationDrawable; any other drawable makes
        // this cast throw and onCreate fail.
        backgroundAnimation = (AnimationDrawable) rootLayout.getBackground();
        // Frames cross-fade in and out over 4000 ms; playback itself is started only in onResume.
        backgroundAnimation.setEnterFadeDuration(4000);
        backgroundAnimation.setExitFadeDuration(4000);

        lockIcon = findViewById(R.id.lock_icon);
        wrongIcon = findViewById(R.id.icon_wrong);
        unlockedIcon = findViewById(R.id.icon_unlocked);
        noticeIcon = findViewById(R.id.icon_lock_notice);
        doneIcon = findViewById(R.id.icon_done);
        backgroundView = findViewById(R.id.change_unlock_pattern_background_view);
        cardView = findViewById(R.id.card_activity_change_unlock_pattern_view);
        statusText = findViewById(R.id.change_unlock_pattern_text);
        patternView = findViewById(R.id.change_unlock_pattern_view);
        // Routes start, cell, clear and completion events from the view into this activity's
        // PatternListener methods.
        patternView.setOnPatternListener(this);
        copyrightText = findViewById(R.id.copyRight);
        copyrightText.setRainbowText(getString(R.string.copyright_description));
    }

    /**
     * When started the first view animation
     */
    private void startEntryAnimations() {
        Animation iconAnimation = AnimationUtils.loadAnimation(this, R.anim.entry_animation_icon);
        cardView.startAnimation(iconAnimation);
        backgroundView.startAnimation(createAlphaAnimation());
        patternView.startAnimation(createAlphaAnimation());
    }

    /**
     * Initialize the step
     */
    private void initStep() {
        // A non-empty saved pattern means the user must first enter it (step 0). With none saved,
        // verification is skipped and entry of a new pattern begins at step 1.
        if (LockPatternUtils.getSavedPattern(this).size() != 0) {
            step = 0;
            statusText.setText(R.string.set_lock_pattern_auth);
        } else {
            step = 1;
            statusText.setText(R.string.set_lock_pattern_first_step);
            showFirstStepDialog();
        }
    }

    /**
     * Alert dialog for proceed the pattern unlock
     */
    private void showFirstStepDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.set_lock_pattern_first_message));
        // Not cancelable, so the user must press OK, which only dismisses it; step is already set.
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
        // Runs for every code before the switch: the view was disabled while the result was shown,
        // so it is re-enabled and emptied for the next attempt.
        patternView.setEnabled(true);
        patternView.clearPattern();
        // Codes come from onPatternDetected: 1 after a wrong old pattern (retry step 0), 4 after a
        // correct one or a failed confirmation (restart at step 1), 2 after the first new entry
        // (go to confirmation), 3 after a saved match (leave). Any other code only resets the
        // view.
        switch (msg.what) {
            case 1:
                statusText.setText(R.string.set_lock_pattern_auth);
                lockIcon.setVisibility(View.VISIBLE);
                unlockedIcon.setVisibility(View.INVISIBLE);
                noticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                doneIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                step = 2;
                statusText.setText(R.string.set_lock_pattern_second_step);
                lockIcon.setVisibility(View.VISIBLE);
                unlockedIcon.setVisibility(View.INVISIBLE);
                noticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                doneIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                Intent intent = new Intent(ChangeUnlockPatternActivity.this, SettingActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing SettingActivity by closing the
                // activities above it, and finish also removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 4:
                step = 1;
                statusText.setText(R.string.set_lock_pattern_first_step);
                lockIcon.setVisibility(View.INVISIBLE);
                unlockedIcon.setVisibility(View.VISIBLE);
                noticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                doneIcon.setVisibility(View.INVISIBLE);
                break;
        }
        // Returning true marks the message as handled.
        return true;
    }

    @Override
    public void onPatternCleared() {
        statusText.setText(R.string.set_lock_pattern_step_tips);
        noticeIcon.setVisibility(View.VISIBLE);
        wrongIcon.setVisibility(View.INVISIBLE);
        lockIcon.setVisibility(View.INVISIBLE);
        unlockedIcon.setVisibility(View.INVISIBLE);
        doneIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> patterns) {
        // A step value outside 0 to 2 ignores the drawn pattern.
        switch (step) {
            case 0:
                // Enter old pattern
                if (LockPatternUtils.isPatternCorrect(this, patterns)) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    patternView.setEnabled(false);
                    statusText.setText(R.string.set_lock_pattern_auth_ok);
                    unlockedIcon.setVisibility(View.VISIBLE);
                    doneIcon.setVisibility(View.INVISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                    noticeIcon.setVisibility(View.INVISIBLE);
                    wrongIcon.setVisibility(View.INVISIBLE);
                    // The 1000 ms delay keeps the success state visible; code 4 then sets step to
                    // 1 so the user can draw the new pattern.
                    handler.sendEmptyMessageDelayed(4, 1000);
                } else {
                    patternView.setEnabled(false);
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    statusText.setText(R.string.set_lock_pattern_auth_error);
                    wrongIcon.setVisibility(View.VISIBLE);
                    noticeIcon.setVisibility(View.INVISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                    unlockedIcon.setVisibility(View.INVISIBLE);
                    doneIcon.setVisibility(View.INVISIBLE);
                    // Code 1 leaves step at 0, so the user retries the old pattern after one
                    // second; attempts are not counted.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                break;

            case 1:
                // Enter first step new pattern
                patternView.setEnabled(false);
                // Copied into a new list so that the first entry kept for comparison is separate
                // from the list instance the view passes in.
                pattern = new ArrayList<>(patterns);
                statusText.setText(R.string.set_lock_pattern_first_step_tips);
                unlockedIcon.setVisibility(View.VISIBLE);
                doneIcon.setVisibility(View.INVISIBLE);
                lockIcon.setVisibility(View.INVISIBLE);
                noticeIcon.setVisibility(View.INVISIBLE);
                wrongIcon.setVisibility(View.INVISIBLE);
                // step only becomes 2 when code 2 is handled, so a pattern drawn during this
                // second would still count as a first entry; disabling the view prevents that.
                handler.sendEmptyMessageDelayed(2, 1000);
                break;

            case 2:
                // Second step confirm new pattern
                if (LockPatternUtils.comparePatterns(pattern, patterns)) {
                    patternView.setEnabled(false);
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    statusText.setText(R.string.change_unlock_pattern);
                    doneIcon.setVisibility(View.VISIBLE);
                    unlockedIcon.setVisibility(View.INVISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                    noticeIcon.setVisibility(View.INVISIBLE);
                    wrongIcon.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessageDelayed(3, 1500);
                    // Saved immediately, well before code 3 fires 1500 ms later, so the new
                    // pattern is already stored during the pause.
                    LockPatternUtils.savePattern(this, patterns);
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.setEnabled(false);
                    statusText.setText(R.string.set_lock_pattern_second_step_error);
                    wrongIcon.setVisibility(View.VISIBLE);
                    noticeIcon.setVisibility(View.INVISIBLE);
                    doneIcon.setVisibility(View.INVISIBLE);
                    unlockedIcon.setVisibility(View.INVISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                    // After two seconds, code 4 returns to step 1, and the next entry overwrites
                    // pattern, so both entries must be made again.
                    handler.sendEmptyMessageDelayed(4, 2000);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_change_unlock_pattern);
        // initViews must run before initStep and startEntryAnimations, because both use the views
        // it looks up.
        initViews();
        initStep();
        startEntryAnimations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The background animation runs only while the activity is in the foreground: it is
        // stopped here and restarted in onResume. The null check avoids a failure if the field was
        // never assigned.
        if (backgroundAnimation != null && backgroundAnimation.isRunning())
            backgroundAnimation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backgroundAnimation != null && !backgroundAnimation.isRunning())
            backgroundAnimation.start();
    }
}
