package com.belsatro.util.base;

/**
 * Small numeric helpers.
 */
public final class Numbers {

  private Numbers() {
  }

  /**
   * The largest int not greater than the value.
   */
  public static int floor(double value) {
    // Values beyond the int range saturate to MIN_VALUE or MAX_VALUE; NaN gives 0.
    return (int) Math.floor(value);
  }

  /**
   * The smallest int not less than the value.
   */
  public static int ceil(double value) {
    return (int) Math.ceil(value);
  }

  /**
   * Whether the value lies between min and max, both included.
   */
  public static boolean isWithin(double value, double min, double max) {
    return value >= min && value <= max;
  }

  /**
   * The value, moved into the range from min to max.
   */
  public static int clamp(int value, int min, int max) {
    // When min exceeds max, the result is always min.
    return Math.max(min, Math.min(max, value));
  }
}
