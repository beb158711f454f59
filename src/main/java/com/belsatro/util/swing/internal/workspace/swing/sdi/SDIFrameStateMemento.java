/*
 * Holds one frame's bounds and extended-state value and converts them to and from the text
 * "x,y,w,h:state". toString writes exactly the form the String constructor parses, so
 * SDIViewStateMemento.toMap and SDIViewManager.restoreState(Map) can round-trip a frame's
 * geometry.
 */
package com.belsatro.util.swing.internal.workspace.swing.sdi;

import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Objects of this class represent the geometry of a {@link SDIViewFrame}.
 * 
 */
class SDIFrameStateMemento {

  /**
   * Format "x,y,w,h:state"; x and y may be negative, e.g. "-40,300,300,200:0".
   */
  private static final Pattern PARSE_PATTERN = Pattern
                                                  .compile("(-?\\d+),(-?\\d+),(\\d+),(\\d+):(\\d+)");
  private final Rectangle bounds;
  private final int state;

  public SDIFrameStateMemento(final Rectangle bounds, final int state) {
    this.bounds = bounds;
    this.state = state;
  }

  public SDIFrameStateMemento(final String serialized) {
    // matches() requires the whole string to fit the pattern; width, height and state take no
    // sign, so "10,20,-5,8:0" is rejected, and a digit run too long for an int passes the pattern
    // but makes parseInt throw NumberFormatException.
    final Matcher m = PARSE_PATTERN.matcher(serialized);
    if (!m.matches()) { throw new IllegalArgumentException("The state memento '" + serialized
        + "' is invalid"); }
    final int x = Integer.parseInt(m.group(1));
    final int y = Integer.parseInt(m.group(2));
    final int w = Integer.parseInt(m.group(3));
    final int h = Integer.parseInt(m.group(4));
    final int st = Integer.parseInt(m.group(5));
    bounds = new Rectangle(x, y, w, h);
    state = st;
  }

  public Rectangle getBounds() {
    return bounds;
  }

  public int getState() {
    return state;
  }

  @Override
  public String toString() {
    return bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height + ":" + state;
  }
}
