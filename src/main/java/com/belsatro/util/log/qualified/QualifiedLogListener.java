package com.belsatro.util.log.qualified;

/**
 * Hears the warnings, errors and fatal records of qualified loggers.
 */
public interface QualifiedLogListener {

  /**
   * Only the method matching the event's level is called.
   */
  void warn(QualifiedLogEvent event);

  void error(QualifiedLogEvent event);

  void fatal(QualifiedLogEvent event);
}
