package com.belmenia.sdk;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the SDK's requests one at a time, in the order they were submitted, on one background
 * thread.
 * <p/>
 * A thread can be locked with {@link #lockThread(long)}: while it is, runnables it submits run at
 * once on that thread instead of being queued, still one at a time with the queued ones. This lets
 * a {@link CarnivalMessageListener}, which must answer before it returns, use the SDK's results.
 */
class LockingExecutorService implements RunnableExecutor {

  private static final String TAG = LockingExecutorService.class.getSimpleName();
  private static final String THREAD_NAME = "PushSdkRequests";

  private final ScheduledThreadPoolExecutor executor;

  /** Held while any runnable runs, on the background thread or on a locked thread. */
  private final ReentrantLock runLock = new ReentrantLock();

  private final Set<Long> lockedThreadIds = Collections.synchronizedSet(new HashSet<Long>());

  LockingExecutorService() {
    executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
      @Override public Thread newThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, THREAD_NAME);
        // The thread must not keep the process alive on its own.
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  @Override public void submit(Runnable runnable) {
    if (isShutdown()) {
      Carnival.getLogger().w(TAG, "Request dropped: the SDK has been stopped");
    } else if (lockedThreadIds.contains(Thread.currentThread().getId())) {
      runLocked(runnable);
    } else {
      try {
        executor.execute(wrap(runnable));
      } catch (RejectedExecutionException e) {
        Carnival.getLogger().w(TAG, "Request dropped: the SDK has been stopped");
      }
    }
  }

  @Override public void schedule(Runnable runnable, long delay, TimeUnit unit) {
    try {
      executor.schedule(wrap(runnable), delay, unit);
    } catch (RejectedExecutionException e) {
      Carnival.getLogger().w(TAG, "Request dropped: the SDK has been stopped");
    }
  }

  @Override public boolean isShutdown() {
    return executor.isShutdown();
  }

  @Override public void shutdownNow() {
    executor.shutdownNow();
  }

  /**
   * From now on, runnables submitted by the thread with this id run at once on it.
   */
  void lockThread(long threadId) {
    lockedThreadIds.add(threadId);
  }

  /**
   * Runnables submitted by the thread with this id are queued again.
   */
  void unlockThread(long threadId) {
    lockedThreadIds.remove(threadId);
  }

  @NonNull
  private Runnable wrap(@NonNull final Runnable runnable) {
    return new Runnable() {
      @Override public void run() {
        runLocked(runnable);
      }
    };
  }

  /**
   * A runtime exception is logged, so it neither stops the background thread nor disappears
   * unseen into a Future.
   */
  private void runLocked(@NonNull Runnable runnable) {
    runLock.lock();
    try {
      runnable.run();
    } catch (RuntimeException e) {
      Carnival.getLogger().e(TAG, "Request failed: " + e);
    } finally {
      runLock.unlock();
    }
  }
}
