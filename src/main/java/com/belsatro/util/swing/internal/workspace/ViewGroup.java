package com.belsatro.util.swing.internal.workspace;

import java.util.List;

/**
 * A group consists of several views, possibly with different content.
 * 
 */
public interface ViewGroup<V extends View> {

  public String getName();

  public List<V> getViews();

  /**
   * Picks the instance number for the content ID itself.
   */
  public V createView(String contentID);
}
