/*
 * Undoes the backdrop's share in a transparency group's rendered colors, pixel by pixel, as a
 * Java2D Composite. The composite only stores the parent group's accumulated alpha raster and
 * passes it to each context it creates. The context's compose walks the area common to source and
 * backdrop and normalizes each backdrop and source color to 0–1 through their color models. It
 * also reads the matching accumulated alpha and hands all of these to performComposition, which
 * writes one ARGB pixel into the output raster through a BufferedImage wrapper. Output keeps the
 * backdrop's alpha and is encoded in the backdrop's color model.
 */
package com.belsatro.util.swing.internal.image.compositing.pdf;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * BackdropRemovalComposite removes the backdrop contribution from the result of a transparency group,
 * using the accumulated alpha values of the parent group.
 */
public class BackdropRemovalComposite implements Composite
  {
    /**
     * Read in band 0 on a 0–255 scale, at each pixel position minus the backdrop raster's
     * sample-model translation.
     */
    private final Raster parentGroupAccumulatedAlphaRaster;

    public BackdropRemovalComposite( Raster parentGroupAccumulatedAlphaRaster )
      {
        this.parentGroupAccumulatedAlphaRaster = parentGroupAccumulatedAlphaRaster;
      }
    
    /**
     * Rendering hints are ignored; every context gets the same alpha raster instance.
     */
    @Override
    public CompositeContext createContext( ColorModel srcCM, ColorModel dstInCM, RenderingHints hints )
      {
        return new BackdropRemovalCompositeContext( srcCM, dstInCM, parentGroupAccumulatedAlphaRaster );
      }

    public static class BackdropRemovalCompositeContext implements CompositeContext
      {
        private static final QualifiedLogger log =
            LoggerFactory.getQualifiedLogger( BackdropRemovalCompositeContext.class );

        private final ColorModel srcCM;
        private final ColorModel dstInCM;
        /**
         * Identical to dstInCM, so results are encoded in the backdrop's own color model.
         */
        private final ColorModel dstOutCM;
        private final Raster parentGroupAccumulatedAlphaRaster;

        public BackdropRemovalCompositeContext( ColorModel srcCM, ColorModel dstInCM, Raster parentGroupAccumulatedAlphaRaster )
          {
            this.srcCM = srcCM;
            this.dstInCM = dstInCM;
            this.dstOutCM = dstInCM;
            this.parentGroupAccumulatedAlphaRaster = parentGroupAccumulatedAlphaRaster;
          }

        @Override
        public void dispose()
          {
            // everything is stateless
          }

        @Override
        public void compose( Raster sourceRaster, Raster backdropRaster, WritableRaster outputRaster )
          {
            // Only the overlap of source and backdrop is processed; e.g. a 100x40 backdrop with an
            // 80x50 source gives an 80x40 area.
            final int width = Math.min( backdropRaster.getWidth(), sourceRaster.getWidth() );
            final int height = Math.min( backdropRaster.getHeight(), sourceRaster.getHeight() );

            // The output raster must cover that whole area, otherwise an IllegalArgumentException
            // is thrown before any pixel is written.
            if( width <= outputRaster.getWidth() && height <= outputRaster.getHeight() )
              {

                if( log.isDebugEnabled() )
                  {
                    log.debug( "backdrop Raster width=" + backdropRaster.getWidth() +
                               ", height=" + backdropRaster.getHeight() + ". Source Raster width=" + sourceRaster.getWidth() +
                               ", height=" + sourceRaster.getHeight() + "." );
                    log.debug( "backdrop raster:" + backdropRaster );
                    log.debug( "source raster:" + sourceRaster );
                  }

                // For example, translations of -10 and -5 make loop pixel (0,0) read accumulated
                // alpha at (10,5).
                int translatedX = backdropRaster.getSampleModelTranslateX();
                int translatedY = backdropRaster.getSampleModelTranslateY();
                if( log.isDebugEnabled() )
                  {
                    log.debug( "performing backdrop removal composition. translate x: " + translatedX + "; translated y: " +
                               translatedY );
                  }
                // Wrapping the output raster lets setRGB convert packed sRGB ARGB values into
                // whatever layout dstOutCM describes, writing into outputRaster itself.
                final BufferedImage outputImage =
                    new BufferedImage( dstOutCM,
                        outputRaster,
                        dstOutCM.isAlphaPremultiplied(),
                        null /*properties*/);
                
                // The pixel buffers taken here are reused by every getDataElements call below,
                // avoiding an allocation per pixel.
                Object groupLayer = backdropRaster.getDataElements( 0, 0, null );
                Object sourceLayer = sourceRaster.getDataElements( 0, 0, null );

                for( int y = 0; y < height; ++y )
                  {
                    for( int x = 0; x < width; ++x )
                      {
                        groupLayer = backdropRaster.getDataElements( x, y, groupLayer );
                        // Color models return components as 0–255 ints, so dividing by 255 maps
                        // them to 0–1; the source's alpha is never read.
                        float formerAlpha = dstInCM.getAlpha( groupLayer ) / 255f;
                        RgbColor preBackdrop = new RgbColor();
                        preBackdrop.red = dstInCM.getRed( groupLayer ) / 255f;
                        preBackdrop.green = dstInCM.getGreen( groupLayer ) / 255f;
                        preBackdrop.blue = dstInCM.getBlue( groupLayer ) / 255f;

                        sourceLayer = sourceRaster.getDataElements( x, y, sourceLayer );
                        // Coordinates are shifted by the translation read above, and the sample is
                        // scaled to 0–1 like the colors.
                        float groupAlpha =
                            parentGroupAccumulatedAlphaRaster.getSampleFloat( x - translatedX, y - translatedY, 0 ) / 255f;

                        RgbColor preSource = new RgbColor();
                        preSource.red = srcCM.getRed( sourceLayer ) / 255f;
                        preSource.green = srcCM.getGreen( sourceLayer ) / 255f;
                        preSource.blue = srcCM.getBlue( sourceLayer ) / 255f;

                        // The argument order is y before x.
                        performComposition( outputImage, y, x, groupAlpha, preSource, formerAlpha, preBackdrop );
                      }
                  }

              }
            else
              {
                throw new IllegalArgumentException( "result raster is too small. Expected: width=" + width + ", height=" +
                                                    height + ". Actual: width=" + outputRaster.getWidth() + ", height=" +
                                                    outputRaster.getHeight() );
              }
          }

        /**
         * Mutable holder for one pixel's normalized red, green and blue; a fresh instance is made
         * for each pixel.
         */
        protected static final class RgbColor
          {
            float red;
            float green;
            float blue;
          }

        /**
         * Example: gA = 0.5 and fA = 0.5 give a multiplier of 1 - 0.5 = 0.5, so bC = 0.6 and sC =
         * 0.2 yield 0.6 + 0.4 * 0.5 = 0.8. If fA is 0 the multiplier becomes infinite or NaN in
         * float arithmetic. Clipping then pins infinite results to 0 or 1, and a NaN result (equal
         * bC and sC) casts to 0.
         */
        protected void performComposition( final BufferedImage outputImage, int y, int x, float groupAlpha,
            final RgbColor sourceRgb, float formerAlpha, RgbColor backdropRgb )
          {
            /* For each color component C:
            
                  nC = bC + (bC - sC) * (gA / fA - gA)
                  nA = fA
             
             where bC represents the backdrop color value,
                   sC    the source color value,
                   gA    the accumulated alpha of the parent group,
                   fA    the former alpha channel value of the backdrop.
             */
            float multiplicand = groupAlpha / formerAlpha - groupAlpha;
            float red = backdropRgb.red + (backdropRgb.red - sourceRgb.red) * multiplicand;
            float green = backdropRgb.green + (backdropRgb.green - sourceRgb.green) * multiplicand;
            float blue = backdropRgb.blue + (backdropRgb.blue - sourceRgb.blue) * multiplicand;

            // the alpha channel keeps the former alpha value
            int intAlpha = ((int) (formerAlpha * 255f + 0.5)) << 24;
            // Rounding by +0.5 and then masking keeps each channel in its own byte; e.g. fA = 0.5
            // gives (int) 128.0 = 128, i.e. 0x80000000.
            intAlpha = intAlpha & 0xff000000;
            // Colors are clamped to 0–1 first, so the scaled value never exceeds 255.5, which
            // truncates to 255.
            int intRed = ((int) (clipColor( red ) * 255f + 0.5)) << 16;
            intRed = intRed & 0x00ff0000;
            int intGreen = ((int) (clipColor( green ) * 255f + 0.5)) << 8;
            intGreen = intGreen & 0x0000ff00;
            int intBlue = (int) (clipColor( blue ) * 255f + 0.5);
            intBlue = intBlue & 0x000000ff;
            outputImage.setRGB( x, y, intAlpha | intRed | intGreen | intBlue );
          }

        /**
         * Clamps to 0–1; NaN fails both tests and is returned unchanged.
         */
        private float clipColor( float color )
          {
            if( color < 0.0 )
              {
                return 0;
              }
            else if( color > 1.0 )
              {
                return 1.0f;
              }
            return color;
          }
      }
  }
