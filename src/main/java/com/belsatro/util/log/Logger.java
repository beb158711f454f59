/*
 * Forwards log records to the java.util.logging logger of the same name. Every level method ends
 * in the protected log, which maps DEBUG to FINE, INFO to INFO, WARNING to WARNING, and both ERROR
 * and FATAL to SEVERE. Subclasses can override log to see each record. The isXEnabled checks ask
 * the delegate with the same mapped levels.
 */
package com.belsatro.util.log;

/**
 * A logger that hands its records on to java.util.logging.
 */
public class Logger {

  private final java.util.logging.Logger delegate;

  /**
   * Protected: instances come from LoggerFactory or from subclasses.
   */
  protected Logger(String name) {
    delegate = java.util.logging.Logger.getLogger(name);
  }

  public String getName() {
    return delegate.getName();
  }

  public boolean isDebugEnabled() {
    return delegate.isLoggable(java.util.logging.Level.FINE);
  }

  public boolean isWarnEnabled() {
    return delegate.isLoggable(java.util.logging.Level.WARNING);
  }

  public boolean isErrorEnabled() {
    return delegate.isLoggable(java.util.logging.Level.SEVERE);
  }

  public void debug(String message) {
    // The one-argument forms pass a null throwable.
    debug(message, null);
  }

  public void debug(String message, Throwable throwable) {
    log(Level.DEBUG, message, throwable);
  }

  public void info(String message) {
    info(message, null);
  }

  public void info(String message, Throwable throwable) {
    log(Level.INFO, message, throwable);
  }

  public void warn(String message) {
    warn(message, null);
  }

  public void warn(String message, Throwable throwable) {
    log(Level.WARNING, message, throwable);
  }

  public void error(String message) {
    error(message, null);
  }

  public void error(String message, Throwable throwable) {
    log(Level.ERROR, message, throwable);
  }

  protected void log(Level level, String message, Throwable throwable) {
    java.util.logging.Level julLevel;
    switch (level) {
      case DEBUG:
        julLevel = java.util.logging.Level.FINE;
        break;
      case INFO:
        julLevel = java.util.logging.Level.INFO;
        break;
      case WARNING:
        julLevel = java.util.logging.Level.WARNING;
        break;
      // Covers ERROR and FATAL, which both become SEVERE.
      default:
        julLevel = java.util.logging.Level.SEVERE;
    }
    // The delegate drops the record when its level is below the logger's threshold.
    delegate.log(julLevel, message, throwable);
  }
}
