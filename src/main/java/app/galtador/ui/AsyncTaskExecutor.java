/*
 * Starts AsyncTasks so that on Honeycomb and later they run on one shared cached thread pool,
 * letting several tasks run at once, while older platforms use the default execute path.
 */
package app.galtador.ui;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs AsyncTasks on a shared cached thread pool where the platform supports it.
 */
public final class AsyncTaskExecutor {

  private static ExecutorService executor;

  /**
   * The pool is created on the first call and then reused for every later task.
   */
  public static ExecutorService getExecutor() {
    if (executor == null) executor = Executors.newCachedThreadPool();
    return executor;
  }

  public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeTask(
      AsyncTask<Params, Progress, Result> task, Params... params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTaskExecutor.getExecutor(), params);
    } else {
      task.execute(params);
    }
    return task;
  }
}
