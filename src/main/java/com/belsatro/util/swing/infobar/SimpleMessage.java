/*
 * Message holding text, a Level and an optional throwable. The Level's name selects the icon and
 * the type, and its ordinal gives the priority. A throwable makes hasDetails true and adds a
 * scrollable stack-trace area under the bold title that createDetailsView builds from the ID and
 * the text.
 */
package com.belsatro.util.swing.infobar;

import com.belsatro.util.log.Level;
import com.belsatro.util.swing.IconManager;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Basic implementation of a message. The type is determined by the
 * influencing {@link Level}.
 * 
 */
public class SimpleMessage implements MessageConsumer.Message {
  private static final IconManager ICONS = IconManager.getInstance(SimpleMessage.class, "fancy-messages");

  /**
   * The message
   */
  private String message;

  /**
   * The optional throwable
   */
  private Throwable throwable;

  /**
   * The {@link Level} which influences type and priority
   */
  private Level level;

  public SimpleMessage(String message, Level level) {
    this.message = message;
    this.level = level;
  }

  /**
   * Walks the cause chain, writing each throwable's toString plus one "\n  at " line per frame,
   * with "\nCaused by " between links. For example, A caused by B, one frame each, gives "A\n  at
   * f1\nCaused by B\n  at f2". Returns "" without a throwable.
   */
  private String getDetails() {
    Throwable subthrow = this.throwable;
    if (null == subthrow) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    do {
      sb.append(subthrow.toString());

      StackTraceElement[] stack = subthrow.getStackTrace();
      for (StackTraceElement element : stack) {
        sb.append("\n  at " + element);
      }

      subthrow = subthrow.getCause();
      if (null != subthrow) {
        sb.append("\nCaused by ");
      }
    } while (null != subthrow);
    return sb.toString();
  }

  @Override
  public Icon getIcon() {
    return ICONS.getIcon(level.name());
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public JComponent createDetailsView() {
    Box top = new Box(BoxLayout.LINE_AXIS);

    // The id and message go into the HTML as they are; with the default empty id the title starts
    // with a bare colon.
    JLabel title = new JLabel("<html><b>" + id + ":</b> " + message + "</html>");
    // Half the font size, e.g. a 12-point font gives a 6-pixel gap between the title and the
    // trace.
    int gap = title.getFont().getSize() / 2;
    top.add(title);

    JPanel details = new JPanel(new BorderLayout(0, gap));
    details.setOpaque(false);
    details.add(top, BorderLayout.NORTH);

    String det = getDetails();
    // An empty string means no throwable, so only the title row is shown.
    if (det.length() > 0) {
      JTextArea detailsArea = new JTextArea(det);
      // The area, scroller and viewport are all non-opaque, letting the parent's background show
      // through.
      detailsArea.setOpaque(false);
      detailsArea.setEditable(false);

      JScrollPane scroller = new JScrollPane(detailsArea);
      scroller.setOpaque(false);
      scroller.getViewport().setOpaque(false);
      scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

      details.add(scroller, BorderLayout.CENTER);
    }
    return details;
  }

  @Override
  public boolean hasDetails() {
    return (throwable != null);
  }

  @Override
  public int getPriority() {
    // Priority follows the declaration order of the Level constants.
    return level.ordinal();
  }

  @Override
  public String getType() {
    return level.name();
  }

  /**
   * Defaults to empty rather than null.
   */
  private String id = "";

  @Override
  public String getID() {
    return id;
  }

  public void setID(String iD) {
    id = iD;
  }

  public Level getLevel() {
    return level;
  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public Throwable getThrowable() {
    return throwable;
  }

  public void setThrowable(Throwable throwable) {
    this.throwable = throwable;
  }

  public void setMessage(String message) {
    this.message = message;
  }

}
