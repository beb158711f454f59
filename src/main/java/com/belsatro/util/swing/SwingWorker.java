package com.belsatro.util.swing;

/**
 * Runs {@link #construct()} on a thread of its own, then {@link #finished()} on the event dispatch
 * thread.
 */
public abstract class SwingWorker {

  private final Thread thread;
  /**
   * Volatile so the event dispatch thread sees the value the worker wrote.
   */
  private volatile Object value;

  public SwingWorker(String threadName) {
    // The thread is created here and started only by start; a second start throws
    // IllegalThreadStateException.
    thread = new Thread(new Runnable() {
      public void run() {
        try {
          value = construct();
        } finally {
          // In finally, so finished is queued even when construct throws; value then stays null.
          TGASwingUtil.invokeLater(new Runnable() {
            public void run() {
              finished();
            }
          });
        }
      }
    }, threadName);
  }

  /**
   * The work, done on the worker thread; its result is {@link #getValue()}.
   */
  public abstract Object construct();

  /**
   * Called on the event dispatch thread after {@link #construct()} has returned.
   */
  public void finished() {
  }

  /**
   * What {@link #construct()} returned, or null while it runs.
   */
  public Object getValue() {
    return value;
  }

  public void start() {
    thread.start();
  }

  /**
   * Waits until {@link #construct()} has returned.
   */
  public void join() throws InterruptedException {
    // Returns once construct is done, possibly before finished has run.
    thread.join();
  }
}
