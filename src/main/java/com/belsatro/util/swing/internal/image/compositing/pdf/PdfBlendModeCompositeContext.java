/*
 * Composites a source raster onto a destination one pixel by pixel, using the PDF transparency
 * group model and one blend function per concrete subclass. compose decodes each pixel to
 * unpremultiplied floats in 0..1 and passes it to performComposition. That method runs the pixel
 * through strategy objects the constructor picks from a TransparencyGroupCompositingState. Some
 * strategies read and write per-group rasters taken from that state (group shape, accumulated
 * alpha, group backdrop), which keep their values between compose calls. Within a pixel the old
 * accumulated alpha must be read before it is replaced, and the colour is divided by the new one
 * before being written as ARGB.
 */
package com.belsatro.util.swing.internal.image.compositing.pdf;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.awt.CompositeContext;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/**
 * Abstract so that each blend mode subclass only has to supply getColorBlender; all other
 * per-pixel arithmetic is shared here through the strategy fields.
 */
public abstract class PdfBlendModeCompositeContext implements CompositeContext {

  /**
   * Used for a debug line on the first pixel of each compose call and for messages when a group
   * raster or backdrop read falls outside its bounds.
   */
  private static final QualifiedLogger log = LoggerFactory
          .getQualifiedLogger(PdfBlendModeCompositeContext.class);


  /**
   * Decode the data elements of the src and dstIn rasters; the getters return 0..255 values that
   * compose scales to 0..1.
   */
  private final ColorModel srcCM;
  private final ColorModel dstInCM;
  /**
   * Wraps dstOut in a BufferedImage so that setRGB can encode packed ARGB into dstOut's layout; it
   * is taken from the destination-in model, so dstOut is expected to share that layout.
   */
  private final ColorModel dstOutCM;

  /**
   * One strategy per quantity of the transparency computation, chosen once in the constructor;
   * performComposition calls them in a fixed order for every pixel.
   */
  private final SourceShapeComputer sourceShapeComputer;
  private final SourceAlphaComputer sourceAlphaComputer;
  private final GroupShapeComputer  groupShapeComputer;
  private final GroupAlphaComputer  groupAlphaComputer;
  private final AccumulatedAlphaComputer accAlphaComputer;

  /**
   * Produces the output colour weighted by alpha; the formula depends on whether the group is
   * knockout and, for knockout groups, whether it is isolated.
   */
  private final ColorComputer colorComputer;


  /**
   * Reads the flags it needs from state once, so the choice of strategies is fixed for the life of
   * this context, while the rasters taken from state are kept by reference and written during
   * compose.
   */
  public PdfBlendModeCompositeContext(final ColorModel srcCM,
                                      final ColorModel dstInCM,
                                      final TransparencyGroupCompositingState state,
                                      final boolean isStroking) {
    this.srcCM   = srcCM;
    this.dstInCM = dstInCM;
    this.dstOutCM = dstInCM;

    // When shape tracking is off, the source shape is a constant 1 and no shape raster is read or
    // written.
    if (state.isComputeGroupShapeValues()) {
      // A source that is itself a group supplies its shape from a raster; a plain object uses its
      // sampled alpha as shape.
      if (state.isUseSourceShapeValuesRaster()) {
        this.sourceShapeComputer = new TransparencyGroupSourceShapeComputer(state.getSourceShapeValuesRaster());
      }
      else {
        this.sourceShapeComputer = new ElementaryObjectSourceShapeComputer();
      }
      this.groupShapeComputer = new DefaultGroupShapeComputer(state.getGroupShapeValuesRaster());
    }
    else {
      this.sourceShapeComputer = new NoSourceShapeComputer();
      this.groupShapeComputer = new NoGroupShapeComputer();
    }

    // Stroking and non-stroking paint use separate constant alphas from the state; that is the
    // only effect of isStroking.
    if (isStroking) {
      this.sourceAlphaComputer = new DefaultSourceAlphaComputer(state.getConstantStrokingAlpha());
    }
    else {
      this.sourceAlphaComputer = new DefaultSourceAlphaComputer(state.getConstantNonStrokingAlpha());
    }

    // Knockout groups replace the backdrop in proportion to the source shape; non-knockout groups
    // combine with it as a union.
    if (state.isKnockout()) {
      this.groupAlphaComputer = new KnockoutGroupAlphaComputer();
    }
    else {
      this.groupAlphaComputer = new NonKnockoutGroupAlphaComputer();
    }

    // Isolated groups use the group alpha itself as accumulated alpha and store it only when a
    // raster is given; non-isolated groups fold in the group backdrop alpha and are handed both
    // rasters.
    if (state.isIsolated()) {
      if (state.getAccumulatedAlphaRaster() != null) {
        this.accAlphaComputer = new IsolatedGroupAccAlphaComputer(state.getAccumulatedAlphaRaster());
      }
      else {
        this.accAlphaComputer = new IsolatedGroupNoAccAlphaComputer();
      }
    }
    else {
      this.accAlphaComputer = new NonIsolatedGroupAccAlphaComputer(state.getGroupBackdropAlphaRaster(), state.getAccumulatedAlphaRaster());
    }

    // Only knockout groups distinguish isolated from non-isolated colour; the non-isolated variant
    // needs the group backdrop alpha and colours to rebuild what lies under the group.
    if (state.isKnockout()) {
      if (state.isIsolated()) {
        this.colorComputer = new IsolatedKnockoutColorComputer();
      }
      else {
        this.colorComputer = new NonIsolatedKnockoutColorComputer(state.getGroupBackdropAlphaRaster(), state.getGroupBackdropColorsImage());
      }
    }
    else {
      this.colorComputer = new NonKnockoutColorComputer();
    }
  }


  /**
   * Left empty; this context creates only ordinary Java objects.
   */
  @Override
  public void dispose() {
    // do nothing
  }


  /**
   * Walks the overlap of src and dstIn row by row and writes each result into dstOut at the same
   * x, y. Pixels of dstOut outside that overlap are left as they were.
   */
  @Override
  public void compose(final Raster src,
                      final Raster dstIn,
                      final WritableRaster dstOut) {
    // The processed area is the smaller input in each direction; for example, a 100x40 src over an
    // 80x60 dstIn gives 80x40.
    final int w = Math.min(dstIn.getWidth(), src.getWidth());// TODO: check whether it's acceptable that w and h are not from the same raster
    final int h = Math.min(dstIn.getHeight(), src.getHeight());

    // dstOut must cover the whole processed area because every (x, y) in it is written; a larger
    // dstOut is accepted.
    if (w > dstOut.getWidth() || h > dstOut.getHeight()) {
      throw new IllegalArgumentException("result raster is too small. "
              + "Expected: width=" + w + ", height=" + h + ". "
              + "Actual: width=" + dstOut.getWidth() + ", height=" + dstOut.getHeight()); 
    }

    // This sample model translation is what performComposition subtracts to address the group
    // rasters.
    final Point dstInOrig = new Point(dstIn.getSampleModelTranslateX(), dstIn.getSampleModelTranslateY());

    // The BufferedImage is built on dstOut itself, so the setRGB calls in performComposition write
    // into that raster.
    final BufferedImage dstOutBI = new BufferedImage(dstOutCM, dstOut, dstOutCM.isAlphaPremultiplied(), null);

    // The data element arrays are allocated once here and then reused for every pixel by passing
    // them back into getDataElements.
    Object dataDstIn = dstIn.getDataElements(0, 0, null);
    Object dataSrc = src.getDataElements(0,0,null);

    for (int y=0; y < h; y++) {
      for (int x=0; x < w; x++) {
        dataDstIn = dstIn.getDataElements(x, y, dataDstIn);
        // Values are scaled from 0..255 to 0..1, so an 8-bit sample of 51 becomes 0.2.
        final float dstAlpha = dstInCM.getAlpha(dataDstIn) / 255f;
        RgbColor dstInColor = new RgbColor();
        dstInColor.red   = dstInCM.getRed(dataDstIn) / 255f;
        dstInColor.green = dstInCM.getGreen(dataDstIn) / 255f;
        dstInColor.blue  = dstInCM.getBlue(dataDstIn) / 255f; // TODO: check with premultiplied alpha values      

        dataSrc = src.getDataElements(x, y, dataSrc);
        final float srcAlpha = srcCM.getAlpha(dataSrc) / 255f;
        RgbColor srcColor = new RgbColor();
        srcColor.red   = srcCM.getRed(dataSrc) / 255f;
        srcColor.green = srcCM.getGreen(dataSrc) / 255f;
        srcColor.blue  = srcCM.getBlue(dataSrc) / 255f; // TODO: check with premultiplied alpha values      

        // Arguments go in as (y, x) to match the parameter order of performComposition.
        performComposition(dstOutBI, y, x, srcAlpha, srcColor, dstAlpha, dstInColor, dstInOrig);

      }
    }
  }


  /**
   * Computes one output pixel. The order matters: the group shape is stored first, the old
   * accumulated alpha is read before computeAndSetAccumulatedAlpha overwrites it, and the colour
   * built from the old value is divided by the new one.
   */
  private final void performComposition(final BufferedImage dstOutBI,
                                        final int y, final int x,
                                        final float srcAlpha, final RgbColor srcColor,
                                        final float dstAlpha, final RgbColor dstInColor,
                                        final Point dstInOrig) {

    // Group rasters are indexed by the local position minus dstIn's sample model translation; with
    // a translation of (-10, -20), pixel (3, 4) maps to (13, 24). Source shape and source alpha
    // still use the local x, y.
    final int translatedX = x - dstInOrig.x;
    final int translatedY = y - dstInOrig.y;
    // Logs once per compose call, on the first pixel.
    if (x == 0 && y == 0) {
      log.debug("performing composition. translate x: " + translatedX + "; translated y: " + translatedY);
    }

    // Gives 1, the sampled alpha, or a value from the source group's shape raster, depending on
    // the strategy.
    final float sourceShape = sourceShapeComputer.computeSourceShape(x, y, srcAlpha);

    // Updates the group shape raster as a union with its previous value; nothing later in this
    // method uses the result.
    groupShapeComputer.computeAndStoreGroupShape(translatedX, translatedY, sourceShape);

    // Scales the sampled alpha by the constant stroking or non-stroking alpha.
    final float sourceAlpha = sourceAlphaComputer.computeSourceAlpha(x, y, srcAlpha);

    // With sourceAlpha 0.5, shape 1 and dstAlpha 1, a non-knockout group gives union 1, while a
    // knockout group gives 0 * 1 + 0.5 = 0.5, dropping the backdrop.
    final float groupAlpha = groupAlphaComputer.computeGroupAlpha(sourceShape, sourceAlpha, dstAlpha);
    
    // accAlpha is the value before this pixel's source and weights the backdrop colour; depending
    // on the strategy it is the dstIn alpha or the value an earlier compose stored in the
    // accumulated alpha raster.
    final float accAlpha = accAlphaComputer.getAccumulatedAlpha(translatedX, translatedY, dstAlpha);
    // newAccAlpha includes this pixel's group alpha and is written back where the strategy holds a
    // raster.
    final float newAccAlpha = accAlphaComputer.computeAndSetAccumulatedAlpha(groupAlpha, translatedX, translatedY);

    // getColorBlender is called once per pixel and supplies the blend function of the concrete
    // subclass.
    RgbColor outColor = colorComputer.computeColor(x, y, translatedX, translatedY, sourceAlpha, sourceShape, srcColor, dstInColor, accAlpha, getColorBlender());

    // The colour formulas return colour weighted by alpha; dividing by newAccAlpha recovers the
    // plain channel, which is then packed with rounding, e.g. 0.5 * 255 + 0.5 = 128. The alpha
    // written is groupAlpha, not newAccAlpha.
    outColor.red   /= newAccAlpha;
    outColor.green /= newAccAlpha;
    outColor.blue  /= newAccAlpha;

    //TODO: Should we remove the added 0.5 or should we add it only in case we see distorted colors?
    dstOutBI.setRGB(x, y, (((int)(groupAlpha * 255 + 0.5)) << 24) & 0xff000000
            | (((int)(outColor.red * 255 + 0.5)) << 16) & 0x00ff0000
            | (((int)(outColor.green * 255 + 0.5)) << 8) & 0x0000ff00
            | (((int)(outColor.blue * 255 + 0.5)) & 0x000000ff));
  }

 

  /**
   * Union of two coverages in 0..1: the result is at least as large as either input and at most 1.
   * Examples: union(0.5, 0.5) = 0.75, union(x, 1) = 1, union(x, 0) = x.
   */
  private static final float union(final float u,
                                   final float v) {
    return u + v - u * v;
  }


  /**
   * Supplies the blend function B(dstColor, srcColor) that the colour strategies apply where
   * source and backdrop overlap.
   */
  protected abstract ColorBlender getColorBlender();


  // IMPLEMENTATION DETAILS

  protected static final class RgbColor {
    /**
     * Channels normally lie in 0..1; inside setLum they can leave that range until clipColor
     * scales them back.
     */
    float red;
    float green;
    float blue;

    /**
     * Smallest channel. For (0.2, 0.5, 0.1), red is below green, so red is compared with blue and
     * 0.1 is returned; with ties, either of the equal values is returned.
     */
    float getMin() {
      return red < green ? (red < blue ? red : blue) : (green < blue ? green : blue);
    }

    /**
     * Largest channel, using the mirror of getMin's comparisons; (0.2, 0.5, 0.1) returns 0.5.
     */
    float getMax() {
      return red > green ? (red > blue ? red : blue) : (green > blue ? green : blue);
    }
  }

  /**
   * Takes unpremultiplied source and backdrop colours plus the pixel's alpha values and returns a
   * colour weighted by alpha, which performComposition divides by the new accumulated alpha. Both
   * local and translated coordinates are passed so that implementations can read group rasters.
   */
  private static interface ColorComputer {
    RgbColor computeColor(final int x,
                          final int y,
                          final int translatedX,
                          final int translatedY,
                          final float sourceAlpha,
                          final float sourceShape,
                          final RgbColor srcColor,
                          final RgbColor dstInColor,
                          final float accAlpha,
                          final ColorBlender colorBlender);
  }

  /**
   * Non-knockout mix of three terms: the backdrop where only it is present, the source where only
   * it is present, and the blended colour where both are.
   */
  private static final class NonKnockoutColorComputer implements ColorComputer {

    @Override
    public RgbColor computeColor(final int x,
                                 final int y,
                                 final int translatedX,
                                 final int translatedY,
                                 final float sourceAlpha,
                                 final float sourceShape,
                                 final RgbColor srcColor,
                                 final RgbColor dstInColor,
                                 final float accAlpha,
                                 final ColorBlender colorBlender) {

      final RgbColor blendColor = colorBlender.blend(dstInColor, srcColor);
      
      RgbColor outColor = new RgbColor();
      // Example with Normal blending: sourceAlpha 0.5, accAlpha 1, backdrop red 0.2 and source red
      // 0.8 give 0.5 * 1 * 0.2 + 0 + 1 * 0.5 * 0.8 = 0.5, which packs to 128 when newAccAlpha is
      // 1.
      outColor.red   = (1f - sourceAlpha) * accAlpha * dstInColor.red   + (1f - accAlpha) * sourceAlpha * srcColor.red   + accAlpha * sourceAlpha * blendColor.red;
      outColor.green = (1f - sourceAlpha) * accAlpha * dstInColor.green + (1f - accAlpha) * sourceAlpha * srcColor.green + accAlpha * sourceAlpha * blendColor.green;
      outColor.blue  = (1f - sourceAlpha) * accAlpha * dstInColor.blue  + (1f - accAlpha) * sourceAlpha * srcColor.blue  + accAlpha * sourceAlpha * blendColor.blue;

      return outColor;
    }
  }

  /**
   * Isolated knockout mix: the backdrop survives only where the source shape does not cover it,
   * and the source is added with its own alpha.
   */
  private static final class IsolatedKnockoutColorComputer implements ColorComputer {

    @Override
    public RgbColor computeColor(final int x,
                                 final int y,
                                 final int translatedX,
                                 final int translatedY,
                                 final float sourceAlpha,
                                 final float sourceShape,
                                 final RgbColor srcColor,
                                 final RgbColor dstInColor,
                                 final float accAlpha,
                                 final ColorBlender colorBlender) {

      RgbColor outColor = new RgbColor();
      // With shape 1 the backdrop term vanishes, so source red 0.8 at alpha 0.5 gives 0.4; with
      // shape 0 and alpha 0 the result is accAlpha times the backdrop red.
      outColor.red   = (1f - sourceShape) * accAlpha * dstInColor.red   + sourceAlpha * srcColor.red;
      outColor.green = (1f - sourceShape) * accAlpha * dstInColor.green + sourceAlpha * srcColor.green;
      outColor.blue  = (1f - sourceShape) * accAlpha * dstInColor.blue  + sourceAlpha * srcColor.blue;

      return outColor;
    }
  }

  /**
   * Non-isolated knockout mix: the source is blended with the colour the group started from, read
   * from the group backdrop rasters at translated coordinates, rather than with what the group has
   * painted so far.
   */
  private static final class NonIsolatedKnockoutColorComputer implements ColorComputer {

    /**
     * Band 0 holds the group backdrop alpha on a 0..255 scale; the image holds the backdrop
     * colours.
     */
    Raster groupBackdropAlphaRaster;
    BufferedImage groupBackdropBI;
    
    
    
    public NonIsolatedKnockoutColorComputer(final Raster groupBackdropAlphaRaster, final BufferedImage groupBackdropBI) {
      this.groupBackdropAlphaRaster = groupBackdropAlphaRaster;
      this.groupBackdropBI = groupBackdropBI;
    }

    
    
    @Override
    public RgbColor computeColor(final int x,
                                 final int y,
                                 final int translatedX,
                                 final int translatedY,
                                 final float sourceAlpha,
                                 final float sourceShape,
                                 final RgbColor srcColor,
                                 final RgbColor dstInColor,
                                 final float accAlpha,
                                 final ColorBlender colorBlender) {
      final float groupBackdropAlpha = groupBackdropAlphaRaster.getSampleFloat(translatedX, translatedY, 0) / 255f;
      final RgbColor groupBackdropColor = getGroupBackdropColor(translatedX, translatedY);
      final RgbColor blendColor = colorBlender.blend(groupBackdropColor, srcColor);

      RgbColor outColor = new RgbColor();
      // Three terms: the current backdrop where shape is missing, the group backdrop where shape
      // covers but alpha does not (shape minus alpha), and the source blended in proportion to the
      // group backdrop alpha. With groupBackdropAlpha 0 the middle term is 0 and the last reduces
      // to sourceAlpha times the source colour.
      outColor.red   = (1f - sourceShape) * accAlpha * dstInColor.red   + (sourceShape - sourceAlpha) * groupBackdropAlpha * groupBackdropColor.red   + sourceAlpha * ((1f - groupBackdropAlpha) * srcColor.red   + groupBackdropAlpha * blendColor.red);
      outColor.green = (1f - sourceShape) * accAlpha * dstInColor.green + (sourceShape - sourceAlpha) * groupBackdropAlpha * groupBackdropColor.green + sourceAlpha * ((1f - groupBackdropAlpha) * srcColor.green + groupBackdropAlpha * blendColor.green);
      outColor.blue  = (1f - sourceShape) * accAlpha * dstInColor.blue  + (sourceShape - sourceAlpha) * groupBackdropAlpha * groupBackdropColor.blue  + sourceAlpha * ((1f - groupBackdropAlpha) * srcColor.blue  + groupBackdropAlpha * blendColor.blue);

      return outColor;
    }

    
    
    /**
     * Reads a packed RGB value from the backdrop image; a position it cannot read is logged and
     * treated as black, so composition goes on. The alpha bits are not used.
     */
    private RgbColor getGroupBackdropColor(int x, int y) {
      int rgb;
      try {
        rgb = groupBackdropBI.getRGB(x, y);
      }
      catch (Throwable e) {
        rgb = 0;
        log.info("get group backdrop color: illegal pixel position", e);
      }
      RgbColor result = new RgbColor();
      // Each channel is masked out of the packed int and then scaled to 0..1; 0xFF8000 gives red
      // 1, green 128/255 and blue 0.
      result.red   = (rgb >> 16) & 0xff;
      result.green = (rgb >> 8) & 0xff;
      result.blue  = rgb & 0xff;
      result.red /= 255;
      result.green /= 255;
      result.blue /= 255;
      return result;
    }
  }



  /**
   * Returns the source's shape (coverage) at a pixel in 0..1, given its sampled alpha.
   */
  private static interface SourceShapeComputer {
    float computeSourceShape(int x, int y, float srcAlpha);
  }

  private static final class NoSourceShapeComputer implements SourceShapeComputer {
    @Override
    public float computeSourceShape(final int x,
                                    final int y,
                                    final float srcAlpha) {
      // Shape tracking is off, so every pixel counts as fully covered by the source.
      return 1f;
    }
  }

  private static final class ElementaryObjectSourceShapeComputer implements SourceShapeComputer {
    @Override
    public float computeSourceShape(final int x,
                                    final int y,
                                    final float srcAlpha) {
      // The shape of an elementary object is taken to equal its sampled alpha.
      return srcAlpha;
    }
  }

  /**
   * Reads a source group's shape from band 0 of a raster on a 0..255 scale, at local
   * (untranslated) coordinates.
   */
  private static final class TransparencyGroupSourceShapeComputer implements SourceShapeComputer {

    Raster shapeValuesRaster;

    /**
     * Reused one-element buffer for getPixel, sized for a single-band raster, so no array is
     * allocated per pixel.
     */
    float[] retrievalArray = new float[1];


    private TransparencyGroupSourceShapeComputer(Raster shapeValuesRaster) {
      this.shapeValuesRaster = shapeValuesRaster;
    }

    @Override
    public float computeSourceShape(int x, int y, float srcAlpha) {
      try {
        shapeValuesRaster.getPixel(x, y, retrievalArray);
      }
      catch (Throwable e) {
        log.debug("compute source shape: illegal pixel position", e);
      }
      // A stored sample of 255 gives shape 1; 128 gives about 0.502.
      return retrievalArray[0] / 255f;
    }
  }



  /**
   * Returns the source's alpha at a pixel in 0..1.
   */
  private static interface SourceAlphaComputer {
    float computeSourceAlpha(int x, int y, float srcAlpha);
  }

  private static final class DefaultSourceAlphaComputer implements SourceAlphaComputer {

    private final float constantAlpha;


    public DefaultSourceAlphaComputer(float constantAlpha) {
      this.constantAlpha = constantAlpha;
    }
    
    @Override
    public float computeSourceAlpha(int x, int y, float srcAlpha) {
      // The coordinates are not used; for example, a sampled alpha of 0.8 with a constant of 0.5
      // gives 0.4.
      return srcAlpha * constantAlpha;
    }
  }



  /**
   * Gives the group's alpha at a pixel after the source is painted, from source shape, source
   * alpha and backdrop alpha.
   */
  private static interface GroupAlphaComputer {
    float computeGroupAlpha(float sourceShape, float sourceAlpha, float dstInAlpha);
  }

  private static final class NonKnockoutGroupAlphaComputer implements GroupAlphaComputer {
    @Override
    public float computeGroupAlpha(float sourceShape, float sourceAlpha, float dstInAlpha) {
      // Shape does not enter here; source alpha 0.4 over backdrop 0.5 gives 0.4 + 0.5 - 0.2 = 0.7.
      return union(sourceAlpha, dstInAlpha);
    }
  }

  private static final class KnockoutGroupAlphaComputer implements GroupAlphaComputer {
    @Override
    public float computeGroupAlpha(float sourceShape, float sourceAlpha, float dstInAlpha) {
      // The backdrop counts only where the source shape does not cover; shape 0.5, backdrop 0.8
      // and source alpha 0.3 give 0.4 + 0.3 = 0.7.
      return (1f - sourceShape) * dstInAlpha + sourceAlpha;
    }
  }



  /**
   * Folds a pixel's source shape into the per-group shape record, at translated coordinates.
   */
  private static interface GroupShapeComputer {
    void computeAndStoreGroupShape(int x, int y, float sourceShape);
  }

  private static final class DefaultGroupShapeComputer implements GroupShapeComputer {

    private final WritableRaster groupShapeValuesRaster;


    private DefaultGroupShapeComputer(WritableRaster groupShapeValuesRaster) {
      this.groupShapeValuesRaster = groupShapeValuesRaster;
    }

    @Override
    public void computeAndStoreGroupShape(int x, int y, float sourceShape) {

      // Samples use a 0..255 scale; an old shape of 0.5 and a source shape of 0.5 give 0.75,
      // written back as 191.25 before the raster's own conversion.
      final float oldGroupShape = groupShapeValuesRaster.getSampleFloat(x, y, 0) / 255f;
      final float groupShape = union(oldGroupShape, sourceShape);
      groupShapeValuesRaster.setSample(x, y, 0, groupShape * 255f);
    }
  }

  /**
   * Chosen when shape tracking is off; it stores nothing.
   */
  private static final class NoGroupShapeComputer implements GroupShapeComputer {

    @Override
    public void computeAndStoreGroupShape(int x, int y, float sourceShape) {
    }
  }



  /**
   * Tracks the alpha accumulated by the group at a pixel. performComposition first calls
   * getAccumulatedAlpha for the value before the source, then computeAndSetAccumulatedAlpha, which
   * returns the value after it and may store it.
   */
  private static interface AccumulatedAlphaComputer {

    float computeAndSetAccumulatedAlpha(float groupAlpha, int x, int y);

    float getAccumulatedAlpha(int x, int y, float dstAlpha);
  }

  /**
   * Isolated group with a raster: the accumulated alpha equals the group alpha and is kept between
   * compose calls in band 0 on a 0..255 scale.
   */
  private static final class IsolatedGroupAccAlphaComputer implements AccumulatedAlphaComputer {

    private final WritableRaster accumulatedAlphaRaster;


    IsolatedGroupAccAlphaComputer(WritableRaster accumulatedAlphaRaster) {
      this.accumulatedAlphaRaster = accumulatedAlphaRaster;
    }

    @Override
    public float computeAndSetAccumulatedAlpha(float groupAlpha, int x, int y) {
      accumulatedAlphaRaster.setSample(x, y, 0, groupAlpha * 255f);
      return groupAlpha;
    }

    @Override
    public float getAccumulatedAlpha(int x, int y, float dstAlpha) {
      // Returns what an earlier call stored at this translated position; the dstIn alpha argument
      // does not enter the result.
      return accumulatedAlphaRaster.getSample(x, y, 0) / 255f;
    }
  }

  /**
   * Isolated group without a raster: the dstIn alpha serves as the prior accumulated alpha, and
   * the new value is returned but not stored.
   */
  private static final class IsolatedGroupNoAccAlphaComputer implements AccumulatedAlphaComputer {

    @Override
    public float computeAndSetAccumulatedAlpha(float groupAlpha, int x, int y) {
      return groupAlpha;
    }

    @Override
    public float getAccumulatedAlpha(int x, int y, float dstAlpha) {
      return dstAlpha;
    }
  }

  /**
   * Non-isolated group: the new accumulated alpha is the union of the group alpha with the group
   * backdrop alpha, stored in band 0 on a 0..255 scale.
   */
  private static final class NonIsolatedGroupAccAlphaComputer implements AccumulatedAlphaComputer {

    private final WritableRaster accumulatedAlphaRaster;
    private final Raster groupBackdropAlphaRaster;

    /**
     * Reused one-element buffer for getPixel on the single-band backdrop alpha raster.
     */
    float[] alphaRetrievalArray = new float[1];


    NonIsolatedGroupAccAlphaComputer(Raster groupBackdropAlphaRaster, WritableRaster accumulatedAlphaRaster) {
      this.accumulatedAlphaRaster = accumulatedAlphaRaster;
      this.groupBackdropAlphaRaster = groupBackdropAlphaRaster;
    }

    @Override
    public float computeAndSetAccumulatedAlpha(float groupAlpha, int x, int y) {
      try {
        alphaRetrievalArray = groupBackdropAlphaRaster.getPixel(x, y, alphaRetrievalArray);
      }
      catch (Throwable e) {
        log.info("compute and set acc alpha: illegal pixel position", e);
      }
      // Group alpha 0.5 over a backdrop alpha of 0.5 gives 0.75, stored as 191.25 on the 0..255
      // scale.
      final float accAlpha = union(groupAlpha, alphaRetrievalArray[0] / 255f);
      accumulatedAlphaRaster.setSample(x, y, 0, accAlpha * 255f);
      return accAlpha;
    }

    @Override
    public float getAccumulatedAlpha(int x, int y, float dstAlpha) {
      // Returns what was stored at this position earlier; within a pixel it is read before
      // computeAndSetAccumulatedAlpha replaces it.
      return accumulatedAlphaRaster.getSample(x, y, 0) / 255f;
    }
  }



  /**
   * Blend function of a mode, applied to backdrop and source colours in 0..1; an implementation
   * may return one of its inputs, as the normal mode does.
   */
  private static interface ColorBlender {

    RgbColor blend(RgbColor dstColor, RgbColor srcColor);
  }


  // BLEND MODES

  abstract static class NonSeparableBlendModeCompositeContext extends PdfBlendModeCompositeContext {

    /**
     * Base for the hue, saturation, color and luminosity modes, which work on whole colours
     * through the luminosity and saturation helpers below; construction is passed through
     * unchanged.
     */
    public NonSeparableBlendModeCompositeContext(final ColorModel srcCM,
                                                 final ColorModel dstInCM,
                                                 final TransparencyGroupCompositingState state,
                                                 final boolean isStroking) {
      super(srcCM, dstInCM, state, isStroking);
    }


    /**
     * Weighted sum whose weights add up to 1, so a grey (g, g, g) has luminosity g; pure red (1,
     * 0, 0) gives 0.299.
     */
    protected static final float lum(final RgbColor c) {
      return 0.299f * c.red + 0.587f * c.green + 0.114f * c.blue;
    }

    /**
     * Returns a new color and leaves c as it is. The shift keeps differences between channels but
     * may leave the range, which clipColor then fixes.
     */
    protected static final RgbColor setLum(final RgbColor c,
                                           final float l) {

      // Adding the same d to every channel raises luminosity by exactly d because the weights add
      // up to 1. Example: (0.2, 0.4, 0.6) has luminosity 0.363; a target of 0.8 gives d = 0.437
      // and (0.637, 0.837, 1.037) before clipping.
      final float d = l - lum(c);

      final RgbColor r = new RgbColor();
      r.red   = c.red + d;
      r.green = c.green + d;
      r.blue  = c.blue + d;

      return clipColor(r);
    }

    /**
     * Modifies c in place and returns it. Channels are pulled toward the luminosity l, which stays
     * fixed, until the lowest is 0 or the highest is 1. In the setLum example, max 1.037 and l 0.8
     * give the factor 0.2 / 0.237, so blue becomes 1 and red about 0.662.
     */
    protected static final RgbColor clipColor(final RgbColor c) {

      final float l = lum(c);
      final float min = c.getMin();
      final float max = c.getMax();
      
      if (min < 0f) {
        c.red   = l + (c.red - l) * l / (l - min);
        c.green = l + (c.green - l) * l / (l - min);
        c.blue  = l + (c.blue - l) * l / (l - min);
      }
      
      // max is the value measured before the first adjustment.
      if (max > 1f) {
        c.red   = l + (c.red - l) * (1f - l) / (max - l);
        c.green = l + (c.green - l) * (1f - l) / (max - l);
        c.blue  = l + (c.blue - l) * (1f - l) / (max - l);
      }

      return c;
    }

    /**
     * Saturation is the spread between the largest and smallest channels; a grey has 0.
     */
    protected static final float sat(final RgbColor c) {
      return c.getMax() - c.getMin();
    }

    /**
     * Returns a new color and leaves c as it is. Wrapper objects are sorted so that after sorting,
     * writes through the array still reach the right channel; the minimum becomes 0 and the
     * maximum becomes s. A grey input, where max equals min, becomes all 0.
     */
    protected static final RgbColor setSat(final RgbColor c,
                                           final float s) {

      FloatValueHolder red = new FloatValueHolder(c.red);
      FloatValueHolder green = new FloatValueHolder(c.green);
      FloatValueHolder blue = new FloatValueHolder(c.blue);

      // sort the components so that min, mid and max can be adjusted in place
      FloatValueHolder[] arr = new FloatValueHolder[] {red, green, blue};
      // Arrays.sort is stable for objects, so equal channels keep red, green, blue order; the
      // sorted array still refers to the red, green and blue holders, so writes through arr reach
      // the right channel.
      Arrays.sort(arr);

      if (arr[2].val > arr[0].val) {
        // The middle channel keeps its relative place between min and max. Example: (0.2, 0.8,
        // 0.5) with s = 0.3 sorts to 0.2, 0.5, 0.8; the middle becomes 0.3 * 0.3 / 0.6 = 0.15,
        // giving (0, 0.3, 0.15).
        float middle = (arr[1].val - arr[0].val) * s / (arr[2].val - arr[0].val);
        arr[1].val = middle;
        arr[2].val = s;
      }
      else {
        arr[1].val = 0;
        arr[2].val = 0;
      }

      arr[0].val = 0;

      final RgbColor r = new RgbColor();
      r.red   = red.val;
      r.green = green.val;
      r.blue  = blue.val;

      return r;
    }



    // IMPLEMENTATION DETAILS

    private static final class FloatValueHolder implements Comparable<FloatValueHolder> {
      /**
       * Mutable, so that the sorted array and the red, green and blue variables share the same
       * holders.
       */
      float val;

      public FloatValueHolder(float val) {
        this.val = val;
      }

      @Override
      public int compareTo(FloatValueHolder o) {
        // Float.compare gives a total order, including for NaN and signed zeros.
        return Float.compare(this.val, o.val);
      }
    }


    /**
     * Hue mode: the source colour takes the backdrop's saturation and then the backdrop's
     * luminosity, so the source's channel order is what remains of it.
     */
    public static final class HueCompositeContext extends NonSeparableBlendModeCompositeContext {

      public HueCompositeContext(final ColorModel srcCM,
                                 final ColorModel dstInCM,
                                 final TransparencyGroupCompositingState state,
                                 boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            final float dstLum = lum(dstColor);
            final RgbColor setColor = setSat(srcColor, sat(dstColor));
            return setLum(setColor, dstLum);
          }
        };
      }
    }

    /**
     * Saturation mode: the backdrop colour takes the source's saturation and then gets its own
     * luminosity back.
     */
    public static final class SaturationCompositeContext extends NonSeparableBlendModeCompositeContext {

      public SaturationCompositeContext(final ColorModel srcCM,
                                        final ColorModel dstInCM,
                                        final TransparencyGroupCompositingState state,
                                        final boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            final float dstLum = lum(dstColor);
            final RgbColor setColor = setSat(dstColor, sat(srcColor));
            return setLum(setColor, dstLum);
          }
        };
      }
    }

    /**
     * Color mode: the source colour moves to the backdrop's luminosity, keeping the source's hue
     * and saturation except where clipping changes them.
     */
    public static final class ColorCompositeContext extends NonSeparableBlendModeCompositeContext {

      public ColorCompositeContext(final ColorModel srcCM,
                                   final ColorModel dstInCM,
                                   final TransparencyGroupCompositingState state,
                                   final boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            final float dstLum = lum(dstColor);
            return setLum(srcColor, dstLum);
          }
        };
      }
    }

    /**
     * Luminosity mode: the backdrop colour moves to the source's luminosity.
     */
    public static final class LuminosityCompositeContext extends NonSeparableBlendModeCompositeContext {

      public LuminosityCompositeContext(final ColorModel srcCM,
                                        final ColorModel dstInCM,
                                        final TransparencyGroupCompositingState state,
                                        final boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            final float srcLum = lum(srcColor);
            return setLum(dstColor, srcLum);
          }
        };
      }
    }

  }



  abstract static class SeparableBlendModeCompositeContext extends PdfBlendModeCompositeContext {

    /**
     * Base for modes whose blend acts on each channel on its own, with cb the backdrop channel and
     * cs the source channel.
     */
    public SeparableBlendModeCompositeContext(final ColorModel srcCM,
                                              final ColorModel dstInCM,
                                              final TransparencyGroupCompositingState state,
                                              boolean isStroking) {
      super(srcCM, dstInCM, state, isStroking);
    }


    /**
     * Darkens: 0.5 and 0.5 give 0.25, and 1 leaves the other value unchanged.
     */
    protected static final float multiply(final float cb,
                                          final float cs) {
      return cb * cs;
    }

    /**
     * Lightens: the complement of multiplying the complements; 0.5 and 0.5 give 0.75, and 0 leaves
     * the other value unchanged.
     */
    protected static final float screen(final float cb,
                                        final float cs) {
      return cb + cs - cb * cs;
    }

    protected static final float hardLight(final float cb,
                                           final float cs) {
      // The second argument picks the branch: up to 0.5 it multiplies by 2 * cs, above that it
      // screens with 2 * cs - 1. Example: cb 0.4 and cs 0.75 give screen(0.4, 0.5) = 0.7.
      return cs <= 0.5 ? multiply(cb, 2 * cs) : screen(cb, 2 * cs - 1);
    }


    /**
     * Normal mode: the blend result is the source colour itself, so the colour strategies reduce
     * to plain source-over mixing.
     */
    public static final class NormalCompositeContext extends SeparableBlendModeCompositeContext {

      public NormalCompositeContext(final ColorModel srcCM,
                                    final ColorModel dstInCM,
                                    final TransparencyGroupCompositingState state,
                                    boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            return srcColor;
          }
        };
      }
    }

    /**
     * Multiply mode: each backdrop channel is multiplied by the matching source channel.
     */
    public static final class MultiplyCompositeContext extends SeparableBlendModeCompositeContext {

      public MultiplyCompositeContext(final ColorModel srcCM,
                                      final ColorModel dstInCM,
                                      final TransparencyGroupCompositingState state,
                                      boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = multiply(dstColor.red, srcColor.red);
            outColor.green = multiply(dstColor.green, srcColor.green);
            outColor.blue  = multiply(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }
    }

    /**
     * Screen mode: each channel is screened, so the result is never darker than either input.
     */
    public static final class ScreenCompositeContext extends SeparableBlendModeCompositeContext {

      public ScreenCompositeContext(final ColorModel srcCM,
                                    final ColorModel dstInCM,
                                    final TransparencyGroupCompositingState state,
                                    boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = screen(dstColor.red, srcColor.red);
            outColor.green = screen(dstColor.green, srcColor.green);
            outColor.blue  = screen(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }
    }

    /**
     * Overlay is hard light with the roles swapped: passing the backdrop as the second argument
     * lets the backdrop choose between multiply and screen.
     */
    public static final class OverlayCompositeContext extends SeparableBlendModeCompositeContext {

      public OverlayCompositeContext(final ColorModel srcCM,
                                     final ColorModel dstInCM,
                                     final TransparencyGroupCompositingState state,
                                     boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = hardLight(srcColor.red, dstColor.red);
            outColor.green = hardLight(srcColor.green, dstColor.green);
            outColor.blue  = hardLight(srcColor.blue, dstColor.blue);
            return outColor;
          }
        };
      }
    }

    /**
     * Darken mode: keeps the darker of backdrop and source in each channel.
     */
    public static final class DarkenCompositeContext extends SeparableBlendModeCompositeContext {

      public DarkenCompositeContext(final ColorModel srcCM,
                                    final ColorModel dstInCM,
                                    final TransparencyGroupCompositingState state,
                                    boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = Math.min(dstColor.red, srcColor.red);
            outColor.green = Math.min(dstColor.green, srcColor.green);
            outColor.blue  = Math.min(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }
    }

    /**
     * Lighten mode: keeps the lighter of backdrop and source in each channel.
     */
    public static final class LightenCompositeContext extends SeparableBlendModeCompositeContext {

      public LightenCompositeContext(final ColorModel srcCM,
                                     final ColorModel dstInCM,
                                     final TransparencyGroupCompositingState state,
                                     boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = Math.max(dstColor.red, srcColor.red);
            outColor.green = Math.max(dstColor.green, srcColor.green);
            outColor.blue  = Math.max(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }
    }

    public static final class ColorDodgeCompositeContext extends SeparableBlendModeCompositeContext {

      public ColorDodgeCompositeContext(final ColorModel srcCM,
                                        final ColorModel dstInCM,
                                        final TransparencyGroupCompositingState state,
                                        boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = colorDodge(dstColor.red, srcColor.red);
            outColor.green = colorDodge(dstColor.green, srcColor.green);
            outColor.blue  = colorDodge(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }

      /**
       * Brightens the backdrop by dividing by 1 - cs. The black check comes first, so (0, 1) gives
       * 0; whenever the quotient would reach 1 or more, including cs = 1, it returns 1 without
       * dividing. Example: cb 0.3, cs 0.5 gives 0.6; cb 0.6, cs 0.5 gives 1.
       */
      private static final float colorDodge(final float cb,
                                            final float cs) {

        if (cb == 0) {
          return 0;
        }
        if (cb >= 1 - cs) { // dividing by 0.0 should result in 1
          return 1;
        }
        return cb / (1 - cs);
      }
    }

    public static final class ColorBurnCompositeContext extends SeparableBlendModeCompositeContext {

      public ColorBurnCompositeContext(final ColorModel srcCM,
                                       final ColorModel dstInCM,
                                       final TransparencyGroupCompositingState state,
                                       boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = colorBurn(dstColor.red, srcColor.red);
            outColor.green = colorBurn(dstColor.green, srcColor.green);
            outColor.blue  = colorBurn(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }

      /**
       * Mirror of color dodge: a white backdrop stays 1, and when (1 - cb) / cs would reach 1 or
       * more, including cs = 0, it returns 0 without dividing. Example: cb 0.6, cs 0.5 gives 1 -
       * 0.4 / 0.5 = 0.2.
       */
      private static final float colorBurn(final float cb,
                                           final float cs) {

        if (cb == 1) {
          return 1;
        }
        if (1 - cb >= cs) { // dividing by 0.0 should result in 0
          return 0;
        }
        return 1 - (1 - cb) / cs;
      }
    }

    /**
     * Hard light mode: the source channel chooses between multiply and screen.
     */
    public static final class HardLightCompositeContext extends SeparableBlendModeCompositeContext {

      public HardLightCompositeContext(final ColorModel srcCM,
                                       final ColorModel dstInCM,
                                       final TransparencyGroupCompositingState state,
                                       boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = hardLight(dstColor.red, srcColor.red);
            outColor.green = hardLight(dstColor.green, srcColor.green);
            outColor.blue  = hardLight(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }
    }

    public static final class SoftLightCompositeContext extends SeparableBlendModeCompositeContext {

      public SoftLightCompositeContext(final ColorModel srcCM,
                                       final ColorModel dstInCM,
                                       final TransparencyGroupCompositingState state,
                                       boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = softLight(dstColor.red, srcColor.red);
            outColor.green = softLight(dstColor.green, srcColor.green);
            outColor.blue  = softLight(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }

      /**
       * For cs up to 0.5 it darkens by (1 - 2cs) * cb * (1 - cb); above that it moves cb toward
       * softLightD(cb). Example: cb 0.5 and cs 0.25 give 0.5 - 0.5 * 0.25 = 0.375; cs 0.5 returns
       * cb unchanged.
       */
      private static final float softLight(final float cb,
                                           final float cs) {

        if (cs <= 0.5) {
          return cb - (1 - 2 * cs) * cb * (1 - cb);
        }
        else {
          return cb + (2 * cs - 1) * (softLightD(cb) - cb);
        }
      }

      /**
       * A cubic up to 0.25 and the square root above it; both give 0.5 at cb = 0.25, so the curve
       * has no jump there.
       */
      private static final float softLightD(final float cb) {
        if (cb <= .25) {
          return ((16 * cb - 12) * cb + 4) * cb;
        }
        else {
          return (float) Math.sqrt(cb);
        }
      }
    }

    /**
     * Difference mode: the absolute difference per channel, so black leaves the other colour
     * unchanged and white inverts it.
     */
    public static final class DifferenceCompositeContext extends SeparableBlendModeCompositeContext {

      public DifferenceCompositeContext(final ColorModel srcCM,
                                        final ColorModel dstInCM,
                                        final TransparencyGroupCompositingState state,
                                        boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = Math.abs(dstColor.red - srcColor.red);
            outColor.green = Math.abs(dstColor.green - srcColor.green);
            outColor.blue  = Math.abs(dstColor.blue - srcColor.blue);
            return outColor;
          }
        };
      }
    }

    public static final class ExclusionCompositeContext extends SeparableBlendModeCompositeContext {

      public ExclusionCompositeContext(final ColorModel srcCM,
                                       final ColorModel dstInCM,
                                       final TransparencyGroupCompositingState state,
                                       boolean isStroking) {
        super(srcCM, dstInCM, state, isStroking);
      }

      @Override
      protected final ColorBlender getColorBlender() {
        return new ColorBlender() {
          @Override
          public RgbColor blend(RgbColor dstColor, RgbColor srcColor) {
            RgbColor outColor = new RgbColor();
            outColor.red   = exclusion(dstColor.red, srcColor.red);
            outColor.green = exclusion(dstColor.green, srcColor.green);
            outColor.blue  = exclusion(dstColor.blue, srcColor.blue);
            return outColor;
          }
        };
      }

      private static final float exclusion(final float cb,
                                           final float cs) {
        // A softer difference: 0.5 and 0.5 give 0.5, white gives 1 - cs, and black returns the
        // other value unchanged.
        return cb + cs - 2 * cb * cs;
      }
    }

  }

}
