/*
 * Holds the single shared list of qualified log listeners. QualifiedLogger calls
 * fireQualifiedLogEvent for warnings and above, and each listener then gets the call that matches
 * the event's level.
 */
package com.belsatro.util.log.config;

import com.belsatro.util.log.qualified.QualifiedLogEvent;
import com.belsatro.util.log.qualified.QualifiedLogListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logging configuration that qualified loggers report to.
 */
public class LoggingConfiguration {

  private static final LoggingConfiguration INSTANCE = new LoggingConfiguration();

  /**
   * Copy-on-write: a listener added while an event is being fired does not disturb the loop, which
   * walks a snapshot.
   */
  private final List<QualifiedLogListener> listeners = new CopyOnWriteArrayList<QualifiedLogListener>();

  public static LoggingConfiguration getInstance() {
    return INSTANCE;
  }

  public void addQualifiedLogListener(QualifiedLogListener listener) {
    listeners.add(listener);
  }

  /**
   * Hands the event to every listener, by its level.
   */
  public void fireQualifiedLogEvent(QualifiedLogEvent event) {
    for (QualifiedLogListener listener : listeners) {
      switch (event.getLevel()) {
        case WARNING:
          listener.warn(event);
          break;
        case ERROR:
          listener.error(event);
          break;
        case FATAL:
          listener.fatal(event);
          break;
        // DEBUG and INFO events reach no listener.
        default:
      }
    }
  }
}
