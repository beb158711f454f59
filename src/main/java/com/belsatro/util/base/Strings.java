package com.belsatro.util.base;

/**
 * String conversions.
 */
public final class Strings {

  private Strings() {
  }

  /**
   * Parses the text as a value of the given class: String, a primitive type or its wrapper.
   *
   * @throws IllegalArgumentException for any other class, or text that is no such value
   */
  public static Object parsePrimitive(Class<?> type, String value) {
    // A null value passes for String and for Boolean, where it gives false. For every other class
    // it throws NullPointerException.
    if (type == String.class)
      return value;
    // Boolean.valueOf never throws: any text other than "true" in any case gives false, including
    // " true".
    if (type == Boolean.class || type == boolean.class)
      return Boolean.valueOf(value);
    if (type == Character.class || type == char.class) {
      // Not trimmed, so " a" fails here.
      if (value.length() != 1)
        throw new IllegalArgumentException("Not a single character: " + value);
      return Character.valueOf(value.charAt(0));
    }
    // Numbers are trimmed first; NumberFormatException is an IllegalArgumentException, as
    // documented above.
    if (type == Byte.class || type == byte.class)
      return Byte.valueOf(value.trim());
    if (type == Short.class || type == short.class)
      return Short.valueOf(value.trim());
    if (type == Integer.class || type == int.class)
      return Integer.valueOf(value.trim());
    if (type == Long.class || type == long.class)
      return Long.valueOf(value.trim());
    if (type == Float.class || type == float.class)
      return Float.valueOf(value.trim());
    if (type == Double.class || type == double.class)
      return Double.valueOf(value.trim());
    throw new IllegalArgumentException("Cannot parse a " + type.getName());
  }
}
