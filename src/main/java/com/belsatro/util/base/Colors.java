package com.belsatro.util.base;

import java.awt.Color;

/**
 * Color helpers.
 */
public final class Colors {

  private Colors() {
  }

  /**
   * Returns the foreground when its brightness differs from the background's by at least
   * minContrast (0 to 255); otherwise the foreground moved towards black or white, whichever lies
   * farther from the background, until it does. The result is opaque.
   */
  public static Color optimizeContrastColorNoAlpha(Color fg, Color bg, int minContrast) {
    int fgBrightness = brightness(fg);
    int bgBrightness = brightness(bg);
    if (Math.abs(fgBrightness - bgBrightness) >= minContrast)
      return fg;

    // The target lies minContrast away from the background, towards white on a dark background and
    // towards black on a light one. For example, background 40 with minContrast 100 gives 140, and
    // background 200 gives 100.
    int target = bgBrightness < 128 ? Math.min(255, bgBrightness + minContrast)
        : Math.max(0, bgBrightness - minContrast);
    int shift = target - fgBrightness;
    return new Color(clamp(fg.getRed() + shift), clamp(fg.getGreen() + shift), clamp(fg.getBlue() + shift));
  }

  private static int brightness(Color c) {
    // The weights sum to 1000, so the result stays within 0 to 255; white gives 255.
    return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
  }

  private static int clamp(int value) {
    return Numbers.clamp(value, 0, 255);
  }
}
