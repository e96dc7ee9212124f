package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, one task at a time in the order started; onPreExecute runs on the
 * caller's thread and onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
   public enum Status { PENDING, RUNNING, FINISHED }

   private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

   public volatile Status status = Status.PENDING;

   public final void execute() {
      status = Status.RUNNING;
      onPreExecute();
      EXECUTOR.execute(() -> {
         Object result = doInBackground();
         new Handler(Looper.getMainLooper()).post(() -> {
            onPostExecute(result);
            status = Status.FINISHED;
         });
      });
   }

   protected abstract Object doInBackground();

   protected abstract void onPreExecute();

   protected abstract void onPostExecute(Object result);

   protected abstract void onCancelled();
}
