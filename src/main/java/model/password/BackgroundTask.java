/*
 * Base for one-shot tasks: a subclass fills a fresh TaskResult in doInBackground and may override
 * onPostExecute, a no-op by default, to receive it.
 */
package model.password;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs doInBackground on a shared worker thread and delivers the result on the main thread after the delay.
public abstract class BackgroundTask<D> {
    /**
     * Static, so tasks of every instance and subclass share one thread and run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskResult<D> result;
    /**
     * Never reset, so each instance can execute only once; a second execute throws.
     */
    private boolean running = false;
    /**
     * Read on the worker after doInBackground returns, so setDelay takes effect if it is called
     * before then.
     */
    private int delayMillis = 1000;

    private final Runnable deliverRunnable = new Runnable() {
        @Override
        public void run() {
            onPostExecute(result);
        }
    };
    private final Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            result = doInBackground(new TaskResult<D>());

            mainHandler.postDelayed(deliverRunnable, delayMillis);
        }
    };

    protected abstract TaskResult<D> doInBackground(TaskResult<D> result);

    public synchronized void execute() {
        if (running) {
            throw new RuntimeException("task has been running and can not be called again.");
        } else {
            running = true;
            executor.execute(workRunnable);
        }
    }

    protected void onPostExecute(TaskResult<D> result) {

    }

    public void setDelay(int millis) {
        delayMillis = millis;
    }
}
