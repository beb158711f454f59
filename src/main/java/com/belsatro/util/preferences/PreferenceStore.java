package com.belsatro.util.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * User preferences kept in a {@link Preferences} node.
 */
public class PreferenceStore {

  private final Preferences node;

  public PreferenceStore(Preferences node) {
    this.node = node;
  }

  public void putPreference(String key, String value) {
    // Preferences may write changes later; flush forces the write.
    node.put(key, value);
  }

  public void putPreference(String key, int value) {
    node.putInt(key, value);
  }

  public void putPreference(String key, boolean value) {
    node.putBoolean(key, value);
  }

  public int getPreferenceAsInt(String key, int defaultValue) {
    // The default also comes back when the stored value is not an int.
    return node.getInt(key, defaultValue);
  }

  public boolean getPreferenceAsBoolean(String key, boolean defaultValue) {
    // Only "true" or "false", in any case, count; other stored text gives the default.
    return node.getBoolean(key, defaultValue);
  }

  public void removePreference(String key) {
    node.remove(key);
  }

  /**
   * Writes the preferences to their backing store.
   *
   * @throws IllegalStateException when the backing store cannot be written
   */
  public void flush() {
    try {
      node.flush();
    } catch (BackingStoreException e) {
      // Unchecked so callers need no throws clause; the cause is kept.
      throw new IllegalStateException("Preferences could not be written", e);
    }
  }
}
