package com.belsatro.util.swing.internal.image.compositing.simple;

import com.belsatro.util.swing.internal.image.compositing.BlendMode;

public enum SimpleBlendMode implements BlendMode {
  SrcOver,
  
  /**
   * Multiply mode is used to cause specific lighting effects
   * with color interaction. This mode can darken an image's shading tones
   * and change a specific range of colors that is based on the red, green,
   * and blue values within a pixel on the object.
   * The result color of multiplying any two colors is such that
   * the ratio of every channel in the result to the corresponding
   * ratio in the two initial colors is less than one.
   */
  SimpleMultiply,
  
  /**
   * Every constant builds its composite, with its blender, when the enum initializes.
   */
  XOR;
  
  private final SimpleComposite composite;
  
  /**
   * Each constant owns one composite at full alpha; use derive to get other alpha values.
   */
  private SimpleBlendMode() {
    this.composite = SimpleComposite.getInstance(this);
  }
  
  public SimpleComposite getComposite() {
    return composite;
  }

}
