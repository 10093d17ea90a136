package com.milera.walletspasswordfreeversion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.milera.walletspasswordfreeversion.activity.MainActivity;
import com.milera.walletspasswordfreeversion.service.ItemsCallback;
import com.milera.walletspasswordfreeversion.service.MainService;
import com.milera.walletspasswordfreeversion.service.WalletBinder;
import com.milera.walletspasswordfreeversion.view.LockPatternUtils;
import com.milera.walletspasswordfreeversion.view.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ui.list.PasswordListAdapter;
import model.password.BackgroundTask;
import model.password.Password;
import model.password.TaskResult;

/**
 * What the phone does around the app: it starts the activities that the app asks for, runs the
 * real MainService for bindService, lets the background thread and the delayed messages run, and
 * touches the screen.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Creates the real MainService and hands its binder to every bindService call. */
    public static WalletBinder startService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, MainService.class);
        MainService service = Robolectric.buildService(MainService.class).create().get();
        IBinder binder = service.onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        return (WalletBinder) binder;
    }

    /** Saves an unlock pattern, as after the first start. */
    public static void savePattern() {
        LockPatternUtils.savePattern(RuntimeEnvironment.getApplication(), pattern(0, 4));
    }

    /** The cells of the dots (row * 3 + column), in order. */
    public static List<LockPatternView.Cell> pattern(int... dots) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        for (int dot : dots) {
            cells.add(new LockPatternView.Cell(dot / 3, dot % 3));
        }
        return cells;
    }

    /** Saves the entries (group, title pairs, each a little newer) and opens MainActivity. */
    public static MainActivity openMain(WalletBinder binder, String... groupsAndTitles) {
        for (int i = 0; i < groupsAndTitles.length; i += 2) {
            Password entry = new Password();
            entry.setTitle(groupsAndTitles[i + 1]);
            entry.setUserName("user");
            entry.setPassword("pw");
            entry.setNote("");
            entry.setGroupName(groupsAndTitles[i]);
            entry.setCreateDate(1000L + i);
            binder.saveEntry(entry);
        }
        settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The titles that the password list shows, top first. */
    public static List<String> shownTitles(Activity main) {
        ListView list = main.findViewById(R.id.main_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((PasswordListAdapter) list.getAdapter()).getItem(i).entry.getTitle());
        }
        return titles;
    }

    /** The entries stored in the group, or all of them when the group is null. */
    public static List<Password> storedEntries(WalletBinder binder, String group) {
        final List<Password> loaded = new ArrayList<>();
        ItemsCallback callback = new ItemsCallback() {
            @Override
            public void onItemsLoaded(String name, List<Password> entries) {
                loaded.addAll(entries);
            }
        };
        if (group == null) {
            binder.loadAllEntries(callback);
        } else {
            binder.loadEntries(callback, group);
        }
        settle();
        return loaded;
    }

    /** Lets the background thread finish its queue and delivers the results, a few rounds deep. */
    public static void settle() {
        for (int round = 0; round < 4; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            new BackgroundTask<Void>() {
                @Override
                protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                    done.countDown();
                    return result;
                }
            }.execute();
            try {
                assertTrue(done.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
    }

    /** Starts the activity that the given one asked for last, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the dots (row * 3 + column) in order with one finger. */
    public static void drawPattern(LockPatternView view, int... dots) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, time, action, dots[i]);
        }
        touch(view, time, MotionEvent.ACTION_UP, dots[dots.length - 1]);
    }

    private static void touch(LockPatternView view, long downTime, int action, int dot) {
        float x = view.getWidth() * (dot % 3 * 2 + 1) / 6f;
        float y = view.getHeight() * (dot / 3 * 2 + 1) / 6f;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
