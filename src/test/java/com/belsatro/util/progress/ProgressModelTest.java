/*
 * Checks Progress values and event delivery by the shared ProgressManager. A Progress whose range
 * starts at 1 measures percent complete from its minimum and refuses values outside the range.
 * Listeners registered per source and per event type receive exactly the matching events, in
 * order. A listener that removes itself during delivery does not disturb the others, and a source
 * can be found by name only while it has listeners. Every listener added is collected in added and
 * removed after each test.
 */
package com.belsatro.util.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Progress values, note, status and cancel reach the listeners of the ProgressManager. */
public class ProgressModelTest {

  /**
   * The ProgressManager is one shared instance, so listeners are collected here and removed in
   * removeListeners.
   */
  private final List<ProgressEventListener> added = new ArrayList<ProgressEventListener>();

  /**
   * Each event is turned into one string of name, type, status, value and note, so whole sequences
   * can be compared as lists.
   */
  private static class Recorder implements ProgressEventListener {
    final List<String> seen = new ArrayList<String>();

    public void progressChanged(ProgressEvent e) {
      seen.add(e.getSource().getProgressSourceName() + " " + e.getEventType() + " " + e.getStatus() + " "
          + e.getProgress().getValue() + " " + e.getProgress().getNote());
    }
  }

  /**
   * Registers a Recorder for the source and event type and records it for removal; as the tests
   * show, a null source means any source and a null type means every type.
   */
  private Recorder listen(ProgressSource source, String type) {
    Recorder r = new Recorder();
    ProgressManager.getInstance().addProgressEventListener(r, source, type);
    added.add(r);
    return r;
  }

  @After
  public void removeListeners() {
    for (ProgressEventListener l : added) {
      ProgressManager.getInstance().removeProgressEventListener(l);
    }
  }

  @Test
  public void aRangeThatDoesNotStartAtZeroIsAccepted() {
    TestSource source = new TestSource("Import", false, 1, 10, 1, "Lese Datei");
    Progress p = source.getProgress();
    // The initial value 1 equals the minimum, so percent complete is 0.
    assertEquals(0f, p.getPercentComplete(), 0.0001f);

    p.setValue(4);
    // (4 - 1) / (10 - 1) = 3/9 ≈ 0.333, while the model still holds the raw value 4.
    assertEquals(3f / 9f, p.getPercentComplete(), 0.0001f);
    assertEquals(4, p.getModel().getValue());
    try {
      // 0 is below the minimum of 1 and is refused.
      p.setValue(0);
      fail("a value below the minimum is refused");
    } catch (IllegalArgumentException expected) {
    }
    try {
      // The minimum 5 is above the maximum 2, so the constructor refuses it.
      new Progress(5, 2, 3, "", true, source);
      fail("a minimum above the maximum is refused");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void changesReachTheListenersOfTheSourceAndOfTheType() {
    TestSource source = new TestSource("Import", true, 1, 10, 1, "Lese Datei");
    TestSource other = new TestSource("Export", false, 0, 5, 0, "Schreibe Datei");
    Recorder ofSource = listen(source, ProgressEvent.TYPE_ALL);
    // A null type receives the same events as TYPE_ALL.
    Recorder allOfSource = listen(source, null);
    // With a null source, this listener gets status changes from both sources.
    Recorder statusOfAnySource = listen(null, ProgressEvent.TYPE_STATUS_CHANGED);

    source.getProgress().setValue(3);
    source.getProgress().setNote("Pr\u00fcfe Zeilen");
    source.getProgress().setStatus(ProgressSource.STATUS_IN_PROGRESS);
    // Changes to the other source never reach the two listeners of source; only its finish reaches
    // the status listener.
    other.getProgress().setValue(2);
    other.finish();
    source.cancel();

    List<String> expected = new ArrayList<String>();
    expected.add("Import progressChanged inProgress 3 Lese Datei");
    // A new note is a progressChanged event, carrying the unchanged value 3.
    expected.add("Import progressChanged inProgress 3 Pr\u00fcfe Zeilen");
    expected.add("Import statusChanged inProgress 3 Pr\u00fcfe Zeilen");
    // cancel() is a statusChanged event with status cancelled.
    expected.add("Import statusChanged cancelled 3 Pr\u00fcfe Zeilen");
    assertEquals(expected, ofSource.seen);
    assertEquals(expected, allOfSource.seen);

    List<String> statuses = new ArrayList<String>();
    statuses.add("Import statusChanged inProgress 3 Pr\u00fcfe Zeilen");
    statuses.add("Export statusChanged finished 2 Schreibe Datei");
    statuses.add("Import statusChanged cancelled 3 Pr\u00fcfe Zeilen");
    assertEquals(statuses, statusOfAnySource.seen);
    assertTrue(source.getProgress().isCancelled());
  }

  @Test
  public void aListenerThatRemovesItselfDoesNotHideTheNextOne() {
    TestSource source = new TestSource("Import", false, 0, 10, 0, "");
    final List<String> order = new ArrayList<String>();
    ProgressEventListener leaving = new ProgressEventListener() {
      public void progressChanged(ProgressEvent e) {
        order.add("leaving");
        // The listener unregisters itself while an event is being delivered to it.
        ProgressManager.getInstance().removeProgressEventListener(this);
      }
    };
    ProgressManager.getInstance().addProgressEventListener(leaving, source, ProgressEvent.TYPE_ALL);
    added.add(leaving);
    Recorder staying = listen(source, ProgressEvent.TYPE_ALL);

    // finish reaches both listeners, and leaving removes itself; the value change that follows
    // reaches only staying, so leaving sees 1 event and staying sees 2.
    source.finish();
    source.getProgress().setValue(1);

    assertEquals(1, order.size());
    assertEquals(2, staying.seen.size());
  }

  @Test
  public void aSourceWithListenersCanBeFoundByName() {
    TestSource source = new TestSource("Abgleich", false, 0, 10, 0, "");
    // Before any listener is registered, the name is unknown.
    assertNull(ProgressManager.getInstance().getProgressSource("Abgleich"));

    Recorder first = listen(source, ProgressEvent.TYPE_ALL);
    Recorder second = listen(source, ProgressEvent.TYPE_STATUS_CHANGED);
    assertSame(source, ProgressManager.getInstance().getProgressSource("Abgleich"));

    ProgressManager.getInstance().removeProgressEventListener(first);
    // The source is still found while its second listener remains.
    assertSame(source, ProgressManager.getInstance().getProgressSource("Abgleich"));
    ProgressManager.getInstance().removeProgressEventListener(second);
    // Once its last listener is removed, the source can no longer be found.
    assertNull(ProgressManager.getInstance().getProgressSource("Abgleich"));
  }
}
