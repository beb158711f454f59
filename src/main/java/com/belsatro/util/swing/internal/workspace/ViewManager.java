package com.belsatro.util.swing.internal.workspace;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Objects of this class provide views. This class is the link between a platforms GUI
 * API and the experience as a workspace.
 * 
 */
public interface ViewManager<V extends View> {

  public V getView(ViewID id);

  /**
   * Matches on content ID across all groups.
   */
  public List<V> findViews(String contentID);

  public ViewGroup<V> getPrimaryGroup();

  public List<ViewGroup<V>> getSecondaryGroups();

  public V createPrimaryView(String contentID);

  public V createSecondaryView(String contentID);

  /**
   * The returned memento can be passed back to restoreState.
   */
  public StateMemento persistState();

  public void restoreState(StateMemento state);

  public void restoreState(Map<String, String> state);

  public void restoreState(Node document);
}
