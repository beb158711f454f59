package com.belsatro.util.swing.internal.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.impl.gui.ThreadProxyEventList;
import com.belsatro.util.swing.TGASwingUtil;

/**
 * An {@link EventList} that directs all events from a source list to the EDT.
 * 
 * @param <E>
 *          the element type
 */
public class SwingThreadProxyEventList<E> extends ThreadProxyEventList<E> {
  /**
   * Creates an {@link EventList} that forwards all {@link ListEvent}s from the
   * given <code>source</code> to the EDT.
   * @param source 
   * 				the source list.
   */
  public SwingThreadProxyEventList(EventList<E> source) {
    super(source);
  }

  /**
   * When called on the EDT the runnable runs synchronously. When called from another thread, it
   * is queued with invokeLater.
   */
  protected void schedule(Runnable run) {
    if (!TGASwingUtil.isEventDispatchThread()) {
      TGASwingUtil.invokeLater(run);
    } else {
      run.run();
    }
  }
}
