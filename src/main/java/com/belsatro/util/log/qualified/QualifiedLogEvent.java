package com.belsatro.util.log.qualified;

import com.belsatro.util.log.Level;

/**
 * A warning, error or fatal record of a {@link QualifiedLogger}; its id is the logger's name.
 */
public class QualifiedLogEvent {

  private final String id;
  private final Level level;
  private final String message;
  private final Throwable throwable;

  /**
   * Nothing is checked; the throwable is null when the record carries none.
   */
  public QualifiedLogEvent(String id, Level level, String message, Throwable throwable) {
    this.id = id;
    this.level = level;
    this.message = message;
    this.throwable = throwable;
  }

  public String getId() {
    return id;
  }

  public Level getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }

  public Throwable getThrowable() {
    return throwable;
  }
}
