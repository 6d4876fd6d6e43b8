package com.belmenia.sdk;

import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's requests away from the caller's thread.
 */
interface RunnableExecutor {

  /** Queues the runnable to run as soon as the ones before it have finished. */
  void submit(Runnable runnable);

  /** Queues the runnable to run after the given delay. */
  void schedule(Runnable runnable, long delay, TimeUnit unit);

  /** @return true once {@link #shutdownNow()} has been called */
  boolean isShutdown();

  /** Drops the queued runnables, interrupts the running one and accepts no more. */
  void shutdownNow();
}
