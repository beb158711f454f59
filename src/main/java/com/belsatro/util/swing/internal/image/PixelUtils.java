package com.belsatro.util.swing.internal.image;

import com.belsatro.util.base.Numbers;

/**
 * Pixel helpers for the image filters.
 */
public final class PixelUtils {

  /**
   * Only static helpers; this class is never instantiated.
   */
  private PixelUtils() {
  }

  /**
   * The value, moved into the range of a color channel, 0 to 255.
   */
  public static int clamp(int value) {
    return Numbers.clamp(value, 0, 255);
  }
}
