package com.belsatro.util.swing.internal.image;

/**
 * Changes the contrast of an image by applying Perlin's gain and bias
 * functions to the red, green and blue channels. The alpha channel
 * is left untouched.
 */
public class ContrastFilterOp extends AbstractPointBufferedImageOp
{
  private float gain = 0.5f;
  private float bias = 0.5f;
  

  public ContrastFilterOp(float gain, float bias)
  {
    this.gain = gain;
    this.bias = bias;
  }

  /**
   * Perlin bias function: t' = t ^ (log(b) / log(0.5))
   *
   * @param t the input value between 0.0-1.0
   * @param b the bias value between 0.0-1.0
   * @return the filterd value
   */
  public static float bias(float t, float b)
  {
    // A b of 0.5 gives exponent 1, which leaves t unchanged.
    return (float) Math.pow (t, Math.log (b) / Math.log (0.5));
  }
  
  /**
   * Perlin gain function:
   *
   *      { 1/2 * (2t)^(log(1-g)/log(0.5)),       t < 0.5
   * t' = {
   *      { 1 - 1/2 * (2(1-t))^(log(1-g)/log(0.5)), t >= 0.5
   * 
   * @param t the input value between 0.0-1.0
   * @param g the gain value between 0.0-1.0
   * @return the filterd value
   */
  public static float gain(float t, float g)
  {
    // A g of 0.5 gives exponent 1, so gain leaves t unchanged.
    float e = (float) Math.log (1.0 - g) / (float) Math.log (0.5f);
    // Inputs within 0.001 of either end snap to exactly 0 or 1.
    if (t < 0.001)
      return 0f;
    if (t > 0.999)
      return 1f;
    if (t < 0.5f)
      return (float) Math.pow (2 * t, e) / 2;
    return 1.0f - (float) Math.pow (2 * (1.0 - t), e) / 2;
  } 

  protected int transferFunction(int value)
  {
    // Gain is applied first, then bias. The result is scaled back to 0..255 and clamped.
    return PixelUtils.clamp((int) (255 * bias(gain(value / 255.0f, gain), bias)));
  }
  
  @Override
  protected int filterRGB(int x, int y, int rgbin)
  {
    // Alpha is copied unchanged. The color channels each go through the same gain and bias
    // mapping.
    int a = ((rgbin >> 24) & 0xff) << 24; // a
    int r = transferFunction((rgbin >> 16) & 0xff) << 16; // r
    int g = transferFunction((rgbin >>  8) & 0xff) <<  8; // g
    int b = transferFunction((rgbin      ) & 0xff) <<  0; // b
    return a | r | g | b;
  }
}
