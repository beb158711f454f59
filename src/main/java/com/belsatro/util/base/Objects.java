package com.belsatro.util.base;

/**
 * Argument checks.
 */
public final class Objects {

  private Objects() {
  }

  /**
   * @throws IllegalArgumentException naming the argument when the value is null
   */
  public static void assertNotNull(String name, Object value) {
    if (value == null)
      throw new IllegalArgumentException(name + " must not be null");
  }
}
