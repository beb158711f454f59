package com.belsatro.util.swing.internal.glazedlists;

import com.belsatro.util.base.internal.glazedlists.SparseEventList;
import com.belsatro.util.base.internal.glazedlists.gui.SparseThreadProxyEventList;
import com.belsatro.util.swing.TGASwingUtil;

/**
 * A version of {@link SparseThreadProxyEventList} that is aware of the Swing EDT.
 * 
 */
public class SparseSwingThreadProxyEventList<E> extends SparseThreadProxyEventList<E> {
  /**
   * @param source
   *          the source list.
   */
  public SparseSwingThreadProxyEventList(SparseEventList<E> source) {
    super(source);
  }

  /**
   * Runs at once when already on the EDT and not forced later. Otherwise it is queued, so
   * listeners always run on the EDT.
   */
  protected void schedule(Runnable run, boolean mustLater) {
    if (!TGASwingUtil.isEventDispatchThread() || mustLater) {
      TGASwingUtil.invokeLater(run);
    } else {
      run.run();
    }
  }
}
