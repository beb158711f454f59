package com.belsatro.util.swing.internal.image.compositing.simple;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Implementation of a subset of the Composite interface that blends
 * source and destination pixels according to a {@link SimpleBlendMode}.
 * The current implementation only supports rasters with integer
 * ARGB data; other rasters are composed with a fallback AlphaComposite.
 */
public final class SimpleComposite implements Composite {
  private static final QualifiedLogger LOG = LoggerFactory.getQualifiedLogger(SimpleComposite.class);

  /**
   * The alpha value used to mix the blended result into the destination.
   */
  private float alpha;

  private final SimpleBlendMode mode;

  // Alpha composite
  // Used to fall back to a half transparent SrcOver when the rasters
  // have an unsupported data type and cannot be blended
  private AlphaComposite fallbackAlphaComposite;

  private SimpleComposite(final SimpleBlendMode mode) {
    this(mode, 1.0f);
  }

  private SimpleComposite(final SimpleBlendMode mode, final float alpha) {
    this.mode = mode;
    setAlpha(alpha);
    fallbackAlphaComposite = AlphaComposite.SrcOver.derive(0.5f);
  }

  /**
   * Returns a new instance of SimpleComposite with the
   * specified blendMode.
   *
   * @param blendMode the blending mode
   */
  public static SimpleComposite getInstance(final SimpleBlendMode blendMode) {
    return new SimpleComposite(blendMode);
  }

  /**
   * Returns a new instance of SimpleComposite with the
   * specified blendMode and alpha value.
   *
   * @param blendMode the blending mode
   * @param alpha the alpha value between 0.0 and 1.0
   */
  public static SimpleComposite getInstance(final SimpleBlendMode blendMode, final float alpha) {
    return new SimpleComposite(blendMode, alpha);
  }

  /**
   * Derive a new SimpleComposite with this SimpleComposite's
   * alpha and the new blendMode.
   *
   * @param blending the blending mode
   */
  public SimpleComposite derive(final SimpleBlendMode blending) {
    // Returns this instance when the mode is unchanged, so callers must not rely on getting a new
    // object.
    return mode == blending ? this : new SimpleComposite(blending, getAlpha());
  }

  /**
   * Derive a new SimpleComposite with this SimpleComposite's
   * blend mode and the specified alpha.
   *
   * @param alpha the alpha value between 0.0 and 1.0
   */
  public SimpleComposite derive(final float alpha) {
    // Exact float comparison; a different alpha is still checked by setAlpha and may throw.
    return this.alpha == alpha ? this : new SimpleComposite(getMode(), alpha);
  }

  /**
   * Returns the alpha value used by this SimpleComposite.
   */
  public float getAlpha() {
    return alpha;
  }

  /**
   * Returns this SimpleComposite's blendMode.
   */
  public SimpleBlendMode getMode() {
    return mode;
  }

  /**
   * Ensures that alpha is a value between 0 and 1.
   * This method throws an {@link IllegalArgumentException}
   * if the specified alpha is not between 0 and 1.
   */
  private void setAlpha(final float alpha) {
    // NaN passes both comparisons and is accepted as alpha.
    if (alpha < 0.0f || alpha > 1.0f) {
      throw new IllegalArgumentException("alpha must be comprised between 0.0f and 1.0f");
    }

    this.alpha = alpha;
  }

  public int hashCode() {
    // Consistent with equals, which compares the same alpha and mode.
    return Float.floatToIntBits(alpha) * 31 + mode.ordinal();
  }

  public boolean equals(final Object obj) {
    if (!(obj instanceof SimpleComposite)) {
      return false;
    }

    final SimpleComposite other = (SimpleComposite) obj;
    if (mode != other.mode) {
      return false;
    }

    return alpha == other.alpha;
  }
  
  /* (non-Javadoc)
   * @see java.awt.Composite#createContext(java.awt.image.ColorModel, java.awt.image.ColorModel, java.awt.RenderingHints)
   */
  public CompositeContext createContext(
                                        final ColorModel srcColorModel, 
                                        final ColorModel dstColorModel, 
                                        final RenderingHints hints) {
    // The fallback context is created up front for every context, whether or not compose ends up
    // using it.
    final CompositeContext fallbackContext = fallbackAlphaComposite.createContext(srcColorModel, dstColorModel, hints);
    return new BlendingContext(this, fallbackContext);
  }
  
  private static final class BlendingContext implements CompositeContext {

    private final Blender blender;
    private final SimpleComposite composite;
    private final CompositeContext fallbackContext;
    
    private BlendingContext(final SimpleComposite composite, final CompositeContext fallbackContext) {
      this.composite = composite;
      this.fallbackContext = fallbackContext;
      // Throws IllegalArgumentException here for a mode without a blender.
      blender = Blender.getBlenderFor(composite);
    }
    
    public void dispose() {
      fallbackContext.dispose();
    }
    
    /**
     * Only rasters whose sample models are all TYPE_INT are blended; each int is read as packed
     * ARGB, alpha in the top byte.
     */
    public void compose(final Raster src, final Raster dstIn, final WritableRaster dstOut) {
      if (src.getSampleModel().getDataType() == DataBuffer.TYPE_INT &&
          dstIn.getSampleModel().getDataType() == DataBuffer.TYPE_INT &&
          dstOut.getSampleModel().getDataType() == DataBuffer.TYPE_INT) {
        // For each scanline in the incoming source
        final int width = Math.min(src.getWidth(), dstIn.getWidth());
        // Only the overlapping area from the origin is processed; dstOut is assumed to be at least
        // this large.
        final int height = Math.min(src.getHeight(), dstIn.getHeight());
        final float alpha = composite.getAlpha();
        // Scratch arrays are reused for every pixel, ordered R, G, B, A.
        final int[] srcPixel = new int[4];
        final int[] dstPixel = new int[4];
        final int[] srcPixels = new int[width];
        final int[] dstPixels = new int[width];

        for (int y = 0; y < height; y++) {
          // Get the aRGB values for scanlines of the incoming source image
          src.getDataElements(0, y, width, 1, srcPixels);
          // Get the aRGB values for scanlines of the "destination"
          // image
          dstIn.getDataElements(0, y, width, 1, dstPixels);

          // For every pixel in the scanlines...
          for (int x = 0; x < width; x++) {
            // ...blend the source pixel with the destination pixel...
            int p = srcPixels[x];
            // Unpacks ARGB into R, G, B, A, e.g. 0x80FF4000 gives 255, 64, 0, 128.
            srcPixel[0] = (p >> 16) & 0xFF;
            srcPixel[1] = (p >> 8) & 0xFF;
            srcPixel[2] = (p) & 0xFF;
            srcPixel[3] = (p >> 24) & 0xFF;
            
            p = dstPixels[x];
            dstPixel[0] = (p >> 16) & 0xFF;
            dstPixel[1] = (p >> 8) & 0xFF;
            dstPixel[2] = (p) & 0xFF;
            dstPixel[3] = (p >> 24) & 0xFF;

            // The blender returns new values in the same R, G, B, A order.
            final int[] result = blender.blend(srcPixel, dstPixel);
            
            // Linear mix of destination toward result by alpha; with alpha 0.5, dst 200 and result
            // 100 give 150.
            dstPixels[x] =
              (((int) (dstPixel[3] + (result[3] - dstPixel[3]) * alpha) & 0xFF) << 24) |
              (((int) (dstPixel[0] + (result[0] - dstPixel[0]) * alpha) & 0xFF) << 16) |
              (((int) (dstPixel[1] + (result[1] - dstPixel[1]) * alpha) & 0xFF) << 8) |
              ((int) (dstPixel[2] + (result[2] - dstPixel[2]) * alpha) & 0xFF);
          }
          // Write out the pixels
          dstOut.setDataElements(0, y, width, 1, dstPixels);
        }

      } else {
        // Any other data type goes to the half-transparent SrcOver fallback, whatever the blend
        // mode.
        if (LOG.isDebugEnabled()) {
          LOG.debug("Unable to use SimpleComposite's Blending Context. "
              + "src.getSampleModel().getDataType()="
              + src.getSampleModel().getDataType() + "dstIn.getSampleModel().getDataType()="
              + dstIn.getSampleModel().getDataType() + "dstOut.getSampleModel().getDataType()="
              + dstOut.getSampleModel().getDataType() + ". " + "Falling back to AlphaComposite.");
        }
        // For rasters of unsupported data types,
        // use the fallback AlphaComposite
        fallbackContext.compose(src, dstIn, dstOut);
      }
    }
  }
    
  private static abstract class Blender {
      public abstract int[] blend(final int[] src, final int[] dst);
      
      /**
       * Returns the blender for the composite's blend mode.
       */
      public static Blender getBlenderFor(final SimpleComposite blendComposite) {
        final SimpleBlendMode mode = blendComposite.getMode();

        switch (mode) {
          case SrcOver:
            // Source over destination: the source counts with its alpha, the destination with
            // its alpha times the part the source leaves uncovered.
            return new Blender() {
              public int[] blend(final int[] src, final int[] dst) {
                return porterDuff(src, dst, src[3] * 255, dst[3] * (255 - src[3]));
              }
            };
          case XOR:
            // Porter-Duff XOR: each side counts only where the other one is transparent.
            return new Blender() {
              public int[] blend(final int[] src, final int[] dst) {
                return porterDuff(src, dst, src[3] * (255 - dst[3]), dst[3] * (255 - src[3]));
              }
            };
          case SimpleMultiply:
            // Multiply shifts right by 8, i.e. divides by 256, so 255 times 255 gives 254, not
            // 255. Alpha values are added and capped at 255.
            return new Blender() {
              public int[] blend(final int[] src, final int[] dst) {
                return new int[] {
                  src[0] * dst[0] >> 8,
                  src[1] * dst[1] >> 8,
                  src[2] * dst[2] >> 8,
                  Math.min(255, src[3] + dst[3])
                };
              }
            };
          // Only a mode without a case above ends here.
          default:
              throw new IllegalArgumentException("Blender not implement for " + mode.name());
        }
      }

      /**
       * Mixes source and destination with the weights fs and fd, both on a 0..255*255 scale. The
       * result alpha is their sum scaled to 0..255, the colors their weighted mean; a result
       * without alpha is all 0.
       */
      private static int[] porterDuff(final int[] src, final int[] dst, final int fs, final int fd) {
        final int f = fs + fd;
        if (f == 0) {
          return new int[4];
        }
        return new int[] {
          (src[0] * fs + dst[0] * fd) / f,
          (src[1] * fs + dst[1] * fd) / f,
          (src[2] * fs + dst[2] * fd) / f,
          f / 255
        };
      }
  }
}
