/*
 * Creates and tracks the frames of one group. The manager's findViews looks through both of its
 * groups, so instance numbers are shared between the primary and the secondary group for a content
 * ID.
 */
package com.belsatro.util.swing.internal.workspace.swing.sdi;

import com.belsatro.util.swing.internal.workspace.ViewGroup;
import com.belsatro.util.swing.internal.workspace.swing.SwingView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * A view leaves the list when it is closed, so a new view of its content can take its number.
 */
class SDIViewGroup implements ViewGroup<SwingView> {

  private final String name;
  private final SDIViewManager manager;
  private final List<SwingView> views = new ArrayList<SwingView>();

  public SDIViewGroup(final SDIViewManager manager, final String name) {
    this.manager = manager;
    this.name = name;
  }

  public SDIViewFrame createView(final String contentID) {
    // Picks the lowest number not used by any open view of this content: with tree:0 and tree:2
    // open, bits 0 and 2 are set and nextClearBit(0) returns 1; with none open the first view gets
    // 0.
    final BitSet used = new BitSet();

    for (final SwingView f : manager.findViews(contentID)) {
      used.set(f.getID().getInstanceNumber());
    }

    final int free = used.nextClearBit(0);

    final SDIViewFrame frame = new SDIViewFrame(manager, this, contentID, free);
    views.add(frame);
    return frame;
  }

  public String getName() {
    return name;
  }

  public List<SwingView> getViews() {
    return Collections.unmodifiableList(views);
  }

  void remove(final SDIViewFrame frame) {
    views.remove(frame);
  }
}
