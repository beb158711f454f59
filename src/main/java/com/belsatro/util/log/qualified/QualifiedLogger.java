package com.belsatro.util.log.qualified;

import com.belsatro.util.log.Level;
import com.belsatro.util.log.Logger;
import com.belsatro.util.log.config.LoggingConfiguration;

/**
 * A logger whose warnings and errors also reach the qualified log listeners of its configuration.
 */
public class QualifiedLogger extends Logger {

  private final LoggingConfiguration configuration;

  public QualifiedLogger(String name, LoggingConfiguration configuration) {
    super(name);
    this.configuration = configuration;
  }

  @Override
  protected void log(Level level, String message, Throwable throwable) {
    // The record goes to java.util.logging first and reaches listeners whatever level that logger
    // is set to.
    super.log(level, message, throwable);
    // WARNING, ERROR and FATAL pass by enum order.
    if (level.compareTo(Level.WARNING) >= 0)
      configuration.fireQualifiedLogEvent(new QualifiedLogEvent(getName(), level, message, throwable));
  }
}
