/*
 * Holds view geometry keyed by ViewID and writes it as a string map or as an XML DOM;
 * SDIViewManager reads both forms back through its restoreState overloads.
 */
package com.belsatro.util.swing.internal.workspace.swing.sdi;

import com.belsatro.util.swing.internal.workspace.StateMemento;
import com.belsatro.util.swing.internal.workspace.ViewID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SDIViewStateMemento implements StateMemento {
  private static final long serialVersionUID = 1L;
  private final HashMap<ViewID, SDIFrameStateMemento> stateMap;

  public SDIViewStateMemento(final Map<ViewID, SDIFrameStateMemento> map) {
    // The map is copied, so later changes to the manager's live map do not reach a memento already
    // returned.
    stateMap = new HashMap<ViewID, SDIFrameStateMemento>(map);
  }

  public Map<String, String> toMap() {
    // Keys are ViewID.toString ("content:instance") and values SDIFrameStateMemento.toString
    // ("x,y,w,h:state"), e.g. key "tree:1" with value "10,20,640,480:0".
    final Map<String, String> ret = new HashMap<String, String>();

    for (final ViewID id : getSortedIDs()) {
      ret.put(id.toString(), getState().get(id).toString());
    }

    return ret;
  }

  private ArrayList<ViewID> getSortedIDs() {
    final ArrayList<ViewID> ret = new ArrayList<ViewID>(getState().keySet());

    // Orders by content ID, then by instance number, so console:1 comes before tree:1 and tree:1
    // before tree:2.
    Collections.sort(ret, new Comparator<ViewID>() {
      public int compare(final ViewID o1, final ViewID o2) {
        final int byContent = o1.getContentID().compareTo(o2.getContentID());
        return byContent != 0 ? byContent : o1.getInstanceNumber()
            - o2.getInstanceNumber();
      }
    });

    return ret;
  }

  public Node toDOM()
      throws ParserConfigurationException {
    // Builds a view-state root with one view element per ID in sorted order; each carries
    // content-id, instance and state attributes and a bounds child with x, y, w and h.
    final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

    final Element workspace = doc.createElement("view-state");
    doc.appendChild(workspace);

    for (final ViewID id : getSortedIDs()) {
      final Element view = doc.createElement("view");
      view.setAttribute("content-id", id.getContentID());
      view.setAttribute("instance", Integer.toString(id.getInstanceNumber()));

      final SDIFrameStateMemento mem = getState().get(id);
      final Element bounds = doc.createElement("bounds");
      bounds.setAttribute("x", Integer.toString(mem.getBounds().x));
      bounds.setAttribute("y", Integer.toString(mem.getBounds().y));
      bounds.setAttribute("w", Integer.toString(mem.getBounds().width));
      bounds.setAttribute("h", Integer.toString(mem.getBounds().height));
      view.appendChild(bounds);

      view.setAttribute("state", Integer.toString(mem.getState()));
      workspace.appendChild(view);
    }

    return doc;
  }

  Map<ViewID, SDIFrameStateMemento> getState() {
    return stateMap;
  }
}
