package com.belsatro.util.log;

import com.belsatro.util.log.config.LoggingConfiguration;
import com.belsatro.util.log.qualified.QualifiedLogger;

/**
 * Hands out the loggers of a class.
 */
public final class LoggerFactory {

  private LoggerFactory() {
  }

  public static Logger getLogger(Class<?> clazz) {
    // Each call returns a new instance; the underlying logger is the one shared for the class
    // name.
    return new Logger(clazz.getName());
  }

  /**
   * A qualified logger also reports its warnings and errors to the listeners of
   * {@link LoggingConfiguration#getInstance()}.
   */
  public static QualifiedLogger getQualifiedLogger(Class<?> clazz) {
    // Bound to the singleton configuration; listeners added to it later still hear this logger.
    return new QualifiedLogger(clazz.getName(), LoggingConfiguration.getInstance());
  }
}
