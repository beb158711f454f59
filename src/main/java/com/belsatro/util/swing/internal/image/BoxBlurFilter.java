/*
 * Blurs an image with a separable box filter. filter() reads all pixels into an int array and
 * calls blur twice per iteration. Each blur call averages along rows and writes its result
 * transposed, so the second call blurs the original columns and restores the orientation. The
 * result ends in inPixels, which is written to the destination. A lookup table built once per call
 * replaces the divisions in blur.
 */
package com.belsatro.util.swing.internal.image;

import java.awt.image.BufferedImage;

/**
 * Blurs an image using a simple box blur algorithm.
 **/
public class BoxBlurFilter extends AbstractBufferedImageOp
{
  /**
   * Half-width of the window: each output averages 2*radius+1 pixels.
   */
  private int radius = 3;
  private int iterations = 1;

  public BoxBlurFilter()
  {}

  public BufferedImage filter(BufferedImage src, BufferedImage dst)
  {
    int width = src.getWidth();
    int height = src.getHeight();
    
    if (dst == null)
      dst = createCompatibleDestImage(src, null);

    int[] inPixels = new int[width * height];
    int[] outPixels = new int[width * height];
    
    getPixels(src, 0, 0, width, height, inPixels);
        
    int div = radius + radius + 1; // 'array' size in both directions
    // dv[sum] = sum/div. A window sum is at most 255*div, so every index fits. For radius 3, div
    // is 7 and dv[700] is 100.
    int[] dv = new int[256 * div];
    
    for (int i = 0, sz = 256 * div; i < sz; i++)
      dv[i] = (i / div);
    
    for (int i = 0; i < iterations; i++)
    {
      blur(inPixels, outPixels, width, height, radius, dv);
      blur(outPixels, inPixels, height, width, radius, dv);
    }
    
    setPixels(dst, 0, 0, width, height, inPixels);
    return dst;
  }
  
  /**
   * Keeps a running sum per channel across each row. out[x*height + y] receives pixel (x, y), so
   * the output is transposed.
   */
  public static void blur(int[] in, int[] out, int width, int height, int radius, int[] dv)
  {
    int widthMinus1 = width - 1;
    int inPos = 0;
    for (int y = 0; y < height; y++)
    {
      int outPos = y;
      int ta = 0, tr = 0, tg = 0, tb = 0;
      // Offsets past the row ends are clamped, so border pixels repeat to fill the first window.
      for (int i = -radius; i <= radius; i++)
      {
        int rgb = in[inPos + clamp(i, 0, width - 1)];
        ta += (rgb >> 24) & 0xff;
        tr += (rgb >> 16) & 0xff;
        tg += (rgb >>  8) & 0xff;
        tb += (rgb      ) & 0xff;
      }
      for (int x = 0; x < width; x++)
      {
        out[outPos] = (dv[ta] << 24) | (dv[tr] << 16) | (dv[tg] << 8) | dv[tb];
        // Slides the window one step: adds pixel x+radius+1 and drops x-radius, both clamped to
        // the row.
        int i1 = x + radius + 1;
        if (i1 > widthMinus1) i1 = widthMinus1;
        int i2 = x - radius;
        if (i2 < 0) i2 = 0;
        int rgb1 = in[inPos + i1];
        int rgb2 = in[inPos + i2];
     
        ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
        tr += (((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16);
        tg += (((rgb1 & 0xff00  ) - (rgb2 & 0xff00  )) >>  8);
        tb += (( rgb1 & 0xff    ) - (rgb2 & 0xff    ));
        // Moves on by one row of the transposed output.
        outPos += height;
      }
      inPos += width;
    }
  }

  public void setRadius(int radius) {
    this.radius = radius;
  }

  public int getRadius() {
    return radius;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  public int getIterations() {
    return iterations;
  }
    
  private static int clamp(int c, int a, int b)
  {
    return ((c < a) ? a : ((c > b) ? b : c));
  }
}
