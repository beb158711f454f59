/*
 * Turns qualified log events into messages for a MessageConsumer, so log output can be shown in a
 * Swing message widget. The listener methods wrap each event in a QualifiedLogMessage and hand it
 * straight to the consumer. Error and warning events are first checked against a mutable level
 * threshold, while fatal events always pass. Each message reads the event lazily: its icon, type
 * and priority come from the event's level, and its details view is built only when the consumer
 * asks for it.
 */
package com.belsatro.util.swing.infobar;

import com.belsatro.util.log.Level;
import com.belsatro.util.log.config.LoggingConfiguration;
import com.belsatro.util.log.qualified.QualifiedLogEvent;
import com.belsatro.util.log.qualified.QualifiedLogListener;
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
 * 
 * A qualified logging bridge transform log events into
 * {@link MessageConsumer.Message} and passes them to an
 * {@link MessageConsumer}
 * 
 */
public class QualifiedLoggingBridge implements QualifiedLogListener {

  /**
   * Creates a bridge for the consumer and registers it with the configuration.
   * 
   * @param configuration the logging configuration to listen to
   * @param consumer the consumer receiving the messages
   * @return the installed bridge
   */
  public static QualifiedLoggingBridge install(LoggingConfiguration configuration,
      MessageConsumer consumer) {
    // The bridge is registered right after it is built, so it receives events from then on.
    QualifiedLoggingBridge bridge = new QualifiedLoggingBridge(consumer);
    configuration.addQualifiedLogListener(bridge);
    return bridge;
  }

  /**
   * Wraps one event; each getter reads from it rather than copying values, so what a getter
   * returns depends on the event's state at call time.
   */
  private static class QualifiedLogMessage implements MessageConsumer.Message {

    /**
     * Icons are looked up by the level's enum name.
     */
    private static final IconManager ICONS =
        IconManager.getInstance(QualifiedLogMessage.class, "fancy-messages");

    private final QualifiedLogEvent event;

    public QualifiedLogMessage(QualifiedLogEvent event) {
      this.event = event;
    }

    /**
     * Returns an empty string when the event has no throwable, and createDetailsView uses that to
     * leave out the scroll area.
     */
    private String getDetails() {
      Throwable throwable = event.getThrowable();
      if (null == throwable)
        return "";

      StringBuilder sb = new StringBuilder();
      // Walks the cause chain. For an exception with one cause the text is "A\n  at ...\nCaused by
      // B\n  at ...", and the separator is added only when another cause follows.
      while (null != throwable) {
        sb.append(throwable.toString());
        for (StackTraceElement ste : throwable.getStackTrace())
          sb.append("\n  at " + ste);

        throwable = throwable.getCause();
        if (null != throwable)
          sb.append("\nCaused by ");
      }

      return sb.toString();
    }

    // keeps log text from being interpreted as HTML markup by the label
    private static String escapeHtml(String text) {
      // A null text becomes the literal "null", the same as string concatenation would give.
      if (text == null)
        return "null";
      // The ampersand is replaced first, so the entities made by the later replacements are not
      // escaped again.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public Icon getIcon() {
      return ICONS.getIcon(event.getLevel().name());
    }

    public String getMessage() {
      return event.getMessage();
    }

    public JComponent createDetailsView() {
      Box box = new Box(BoxLayout.LINE_AXIS);
      final JLabel label =
          new JLabel("<html><b>" + escapeHtml(event.getId()) + ":</b> "
              + escapeHtml(event.getMessage()) + "</html>");
      // The vertical gap is half the label's font size; a 12-point font gives a 6-pixel gap.
      final int gap = label.getFont().getSize() / 2;
      box.add(label);
      JPanel result = new JPanel(new BorderLayout(0, gap));
      result.setOpaque(false);
      result.add(box, BorderLayout.NORTH);

      String details = getDetails();
      if (details.length() > 0) {
        JTextArea textArea = new JTextArea(details);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        result.add(scroll, BorderLayout.CENTER);
      }

      return result;
    }

    public boolean hasDetails() {
      // True only when a throwable is attached, although createDetailsView also works without one
      // and then shows just the label.
      return event.getThrowable() != null;
    }

    public int getPriority() {
      // Priority is the level's declaration position in its enum.
      return event.getLevel().ordinal();
    }

    public String getType() {
      return event.getLevel().toString();
    }

    public String getID() {
      return event.getId();
    }

  }

  final MessageConsumer consumer;

  /**
   * Used by error and warn only, by comparing enum ordinals.
   */
  Level threshold = Level.DEBUG;

  /**
   * @param consumer the consumer receiving the messages
   */
  public QualifiedLoggingBridge(MessageConsumer consumer) {
    this.consumer = consumer;
  }

  /**
   * @see com.belsatro.util.log.qualified.QualifiedLogListener#error(com.belsatro.util.log.qualified.QualifiedLogEvent)
   */
  public void error(QualifiedLogEvent event) {
    // Forwarded only while the threshold's ordinal is at most ERROR's.
    if (threshold.ordinal() <= Level.ERROR.ordinal())
      consumer.handleMessage(new QualifiedLogMessage(event));
  }

  /**
   * @see com.belsatro.util.log.qualified.QualifiedLogListener#fatal(com.belsatro.util.log.qualified.QualifiedLogEvent)
   */
  public void fatal(QualifiedLogEvent event) {
    // No threshold check here, so fatal events reach the consumer at any threshold.
    consumer.handleMessage(new QualifiedLogMessage(event));
  }

  /**
   * @see com.belsatro.util.log.qualified.QualifiedLogListener#warn(com.belsatro.util.log.qualified.QualifiedLogEvent)
   */
  public void warn(QualifiedLogEvent event) {
    // Same comparison as in error, but against WARNING's ordinal.
    if (threshold.ordinal() <= Level.WARNING.ordinal())
      consumer.handleMessage(new QualifiedLogMessage(event));
  }

  public Level getThreshold() {
    return threshold;
  }

  public void setThreshold(Level threshold) {
    this.threshold = threshold;
  }

}
