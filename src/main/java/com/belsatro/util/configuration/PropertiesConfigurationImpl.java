package com.belsatro.util.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties loaded from a resource, with typed look-ups.
 */
public class PropertiesConfigurationImpl extends Properties {

  private static final long serialVersionUID = 1L;

  /**
   * Loads the resource of that name, resolved like {@link Class#getResourceAsStream(String)} of the
   * anchor: relative to its package unless the name starts with '/'.
   *
   * @throws IOException when there is no such resource or it cannot be read
   */
  public void load(String name, Class<?> anchor) throws IOException {
    // A missing resource gives a null stream, which is reported as IOException instead of failing
    // inside load.
    InputStream is = anchor.getResourceAsStream(name);
    if (is == null)
      throw new IOException("No properties stream available for " + name);
    try {
      load(is);
    } finally {
      // Closed even when load throws.
      is.close();
    }
  }

  /**
   * The property as a boolean, or the default when it is not set.
   */
  public boolean getPropertyAsBoolean(String key, boolean defaultValue) {
    String value = getProperty(key);
    // Only an unset key gives the default. A set value other than "true", such as "yes", gives
    // false.
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }
}
