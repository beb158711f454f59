package com.belsatro.util.progress;

/**
 * A progress source as a long-running job would write it: its Progress reports values, notes and
 * statuses, and cancel and abort report their status through the ProgressManager.
 */
class TestSource implements ProgressSource {
  private final String name;
  private final boolean cancellable;
  private final Progress progress;
  int cancelCalls = 0;

  TestSource(String name, boolean cancellable, int min, int max, int current, String note) {
    this.name = name;
    this.cancellable = cancellable;
    // The Progress is built with this source as its owner, so every status set below is reported
    // as this source's.
    this.progress = new Progress(min, max, current, note, true, this);
  }

  public String getProgressSourceName() {
    return name;
  }

  public Progress getProgress() {
    return progress;
  }

  public boolean canCancel() {
    return cancellable;
  }

  public void cancel() {
    // Counts every call, so a test can tell one cancel from two.
    cancelCalls++;
    // The flag is set before the status, so it is already true by the time the cancelled status is
    // set.
    progress.setCancelled(true);
    progress.setStatus(STATUS_CANCELLED);
  }

  public void abort() {
    progress.setStatus(STATUS_ABORTED);
  }

  void finish() {
    progress.setStatus(STATUS_FINISHED);
  }
}
