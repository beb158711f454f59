package com.belsatro.util.swing.internal.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.impl.gui.ThreadProxyEventList;
import com.belsatro.util.log.LoggerFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * An {@link EventList} with a delayed version of {@link com.belsatro.util.swing.internal.glazedlists.SwingThreadProxyEventList}. Events from the
 * source list are batched in a fixed time period, and when that timeout expires the batched events
 * are fired on the EDT.
 */
public class DeferredSwingThreadProxyEventList<E> extends ThreadProxyEventList<E> {
  private Timer updateTimer;

  private volatile Runnable lastScheduledRunnable;

  /**
   * Creates a DeferredSwingThreadProxyEventList with a delay of 500ms before updating.
   * The delay can be changed in milliseconds via {@link #setDelay(int)}.
   * @param source 
   * 				the source list.
   *
   */
  public DeferredSwingThreadProxyEventList(EventList<E> source) {
    super(source);
    // javax.swing.Timer runs this on the EDT. Only the most recently scheduled runnable is run, so
    // events within one delay are collapsed into a single update.
    updateTimer = new Timer(500, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Runnable run = lastScheduledRunnable;
        if (null != run) {
          try {
            run.run();
          } catch (ThreadDeath td) {
            /* Just leave alone */
            throw td;
          } catch (Throwable th) {
            // The exception is logged so that a failing listener does not propagate out of the
            // timer callback. ThreadDeath is rethrown above.
            LoggerFactory.getLogger(DeferredSwingThreadProxyEventList.class).error(
                "A listener on a DeferredSwingThreadProxyEventList threw an exception:", th);
          }
        }
      }
    });
    // The timer is one-shot and is started again by each schedule call.
    updateTimer.setRepeats(false);
    updateTimer.setCoalesce(true);
  }

  /**
   * Only the initial delay is set, which for a non-repeating timer is the whole wait. It applies
   * from the next start.
   */
  public void setDelay(int delay) {
    updateTimer.setInitialDelay(delay);
  }

  public int getDelay() {
    return updateTimer.getInitialDelay();
  }

  /**
   * Delivery is always deferred, even when called on the EDT.
   */
  protected void schedule(Runnable run) {
    lastScheduledRunnable = run;
    updateTimer.start();
  }
}
