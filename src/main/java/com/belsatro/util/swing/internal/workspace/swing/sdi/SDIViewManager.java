/*
 * Manages SDI views: each view is an SDIViewFrame in one of two groups, primary and secondary, and
 * views are found by scanning both groups. A map from ViewID to frame geometry outlives the
 * frames: closing a frame writes its entry, creating a frame reads it, persistState snapshots all
 * open frames into it, and the three restoreState forms replace it and reapply it to open frames.
 * The manager's context is the parent of each open frame's context.
 */
package com.belsatro.util.swing.internal.workspace.swing.sdi;

import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.internal.workspace.StateMemento;
import com.belsatro.util.swing.internal.workspace.ViewGroup;
import com.belsatro.util.swing.internal.workspace.ViewID;
import com.belsatro.util.swing.internal.workspace.ViewManager;
import com.belsatro.util.swing.internal.workspace.swing.SwingView;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The manager for SDI views, which just opens a frame with the respective view content 
 * (which should be a component).
 * 
 */
public class SDIViewManager implements ViewManager<SwingView> {

  private final ViewGroup<SwingView> primaryGroup = new SDIViewGroup(this, "primary");
  private final ViewGroup<SwingView> secondaryGroup = new SDIViewGroup(this, "secondary");
  private final Map<ViewID, SDIFrameStateMemento> stateMementos = new HashMap<ViewID, SDIFrameStateMemento>();
  private final Context context = Context.create(Context.Children.ACTIVE, Context.Ancestors.ALL);

  public SwingView getView(ViewID viewID) {
    // Returns null when no view of either group has the ID.
    for (final SwingView c : findViews(viewID.getContentID())) {
      if (c.getID().equals(viewID)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Primary views come before secondary views in the returned list, which is a new list, so
   * changing it does not change the groups.
   */
  public List<SwingView> findViews(final String contentID) {
    final List<SwingView> ret = new ArrayList<SwingView>();

    for (final SwingView c : primaryGroup.getViews()) {
      if (c.getID().getContentID().equals(contentID)) {
        ret.add(c);
      }
    }
    for (final SwingView c : secondaryGroup.getViews()) {
      if (c.getID().getContentID().equals(contentID)) {
        ret.add(c);
      }
    }
    return ret;
  }

  public ViewGroup<SwingView> getPrimaryGroup() {
    return primaryGroup;
  }

  public List<ViewGroup<SwingView>> getSecondaryGroups() {
    // The SDI manager has a single secondary group, so this list always has one element.
    return Collections.singletonList(secondaryGroup);
  }

  public SwingView createPrimaryView(final String contentID) {
    return primaryGroup.createView(contentID);
  }

  public SwingView createSecondaryView(final String contentID) {
    return secondaryGroup.createView(contentID);
  }

  /**
   * Returns null when no geometry was stored or restored for the ID; SDIViewFrame's constructor
   * then leaves the frame to be packed.
   */
  SDIFrameStateMemento getStateMemento(final ViewID id) {
    return stateMementos.get(id);
  }

  void storeState(final ViewID id, final SDIFrameStateMemento mem) {
    stateMementos.put(id, mem);
  }

  public StateMemento persistState() {
    // Entries of closed views stay in the map next to those of open frames, so the returned
    // memento covers both.
    for (final SwingView frame : primaryGroup.getViews()) {
      stateMementos.put(frame.getID(), ((SDIViewFrame) frame).getStateMemento());
    }

    for (final SwingView frame : secondaryGroup.getViews()) {
      stateMementos.put(frame.getID(), ((SDIViewFrame) frame).getStateMemento());
    }

    return new SDIViewStateMemento(stateMementos);
  }

  public void restoreState(final StateMemento state) {
    // Only mementos of this manager's type are accepted; any other StateMemento throws
    // ClassCastException. The map is replaced, not merged, so geometry of views missing from the
    // state is forgotten.
    final SDIViewStateMemento actualState = (SDIViewStateMemento) state;
    stateMementos.clear();
    stateMementos.putAll(actualState.getState());

    // Open frames with an entry move now; frames created later pick up their entry in their
    // constructor.
    for (final SwingView frame : primaryGroup.getViews()) {
      if (stateMementos.containsKey(frame.getID())) {
        ((SDIViewFrame) frame).restoreGeometry(stateMementos.get(frame.getID()));
      }
    }

    for (final SwingView frame : secondaryGroup.getViews()) {
      if (stateMementos.containsKey(frame.getID())) {
        ((SDIViewFrame) frame).restoreGeometry(stateMementos.get(frame.getID()));
      }
    }
  }

  /**
   * Reads the form written by {@link SDIViewStateMemento#toMap()}.
   */
  public void restoreState(final Map<String, String> state) {
    final Map<ViewID, SDIFrameStateMemento> map = new HashMap<ViewID, SDIFrameStateMemento>();
    // Each key is split at its last colon, e.g. "tree:2" gives content "tree" and instance 2, and
    // each value is parsed by SDIFrameStateMemento; a malformed entry throws before the manager's
    // map is touched.
    for (final Map.Entry<String, String> entry : state.entrySet()) {
      map.put(new ViewID(entry.getKey()), new SDIFrameStateMemento(entry.getValue()));
    }
    restoreState(new SDIViewStateMemento(map));
  }

  /**
   * Reads the form written by {@link SDIViewStateMemento#toDOM()}: the document or its
   * view-state element.
   */
  public void restoreState(final Node document) {
    final Element root = document instanceof Document ? ((Document) document).getDocumentElement()
        : (Element) document;
    final Map<ViewID, SDIFrameStateMemento> map = new HashMap<ViewID, SDIFrameStateMemento>();
    // getElementsByTagName finds view elements at any depth below the root; each view reads only
    // its first bounds descendant, and a missing or empty attribute makes parseInt throw
    // NumberFormatException.
    final NodeList views = root.getElementsByTagName("view");
    for (int i = 0; i < views.getLength(); i++) {
      final Element view = (Element) views.item(i);
      final Element bounds = (Element) view.getElementsByTagName("bounds").item(0);
      final Rectangle rect = new Rectangle(Integer.parseInt(bounds.getAttribute("x")),
          Integer.parseInt(bounds.getAttribute("y")), Integer.parseInt(bounds.getAttribute("w")),
          Integer.parseInt(bounds.getAttribute("h")));
      map.put(new ViewID(view.getAttribute("content-id"), Integer.parseInt(view.getAttribute("instance"))),
          new SDIFrameStateMemento(rect, Integer.parseInt(view.getAttribute("state"))));
    }
    restoreState(new SDIViewStateMemento(map));
  }

  public Context getContext() {
    return context;
  }

}
