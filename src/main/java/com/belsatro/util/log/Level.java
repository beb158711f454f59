package com.belsatro.util.log;

/**
 * Log levels in rising severity; callers compare their ordinals.
 */
public enum Level {
  /**
   * QualifiedLogger compares against WARNING by order, so a new level belongs at its place in
   * severity.
   */
  DEBUG, INFO, WARNING, ERROR, FATAL
}
