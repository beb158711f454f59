/*
 * Mutable settings for compositing within one transparency group, handed to blend-mode composites
 * and their contexts. A new instance is isolated and non-knockout, with both constant alphas at
 * 1.0, no transparency mode and both shape-value options off. The four isolation and knockout
 * setters always set both flags together, and the non-isolated ones also store the group backdrop
 * alpha raster and the accumulated alpha raster. Setters that switch a feature off or back to
 * isolated change only flags and leave earlier raster references in place.
 */
package com.belsatro.util.swing.internal.image.compositing.pdf;

import com.belsatro.util.swing.internal.image.compositing.TransparencyMode;

import java.awt.image.Raster;

public class TransparencyGroupCompositingState
{
  /**
   * Alphas use a 0–1 scale, so this value is full opacity.
   */
  public static final float ALPHA_MAX = 1.0f;

  private boolean isolated;
  private boolean knockout;
  private float constantStrokingAlpha = ALPHA_MAX;
  private float constantNonStrokingAlpha = ALPHA_MAX;
  private com.belsatro.util.swing.internal.image.compositing.TransparencyMode transparencyMode;
  private boolean computeShapeValues;
  private boolean useShapeValuesRasterAsShapeInput;

  private Raster alpha0Raster;
  private java.awt.image.BufferedImage backdropImage;
  private Raster sourceShapeValuesRaster;
  private java.awt.image.WritableRaster groupShapeValuesRaster;
  private java.awt.image.WritableRaster accumulatedAlphaRaster;

  public TransparencyGroupCompositingState()
    {
      isolated = true;
    }

  public boolean isIsolated()
    {
      return isolated;
    }

  public boolean isKnockout()
    {
      return knockout;
    }

  public void setIsolatedKnockout()
    {
      isolated = true;
      knockout = true;
    }

  public void setIsolatedNonKnockout()
    {
      isolated = true;
      knockout = false;
    }

  /**
   * Only this setter records the backdrop colors image; the non-knockout variant leaves any
   * earlier one in place.
   */
  public void setNonIsolatedKnockout( Raster g0Raster, java.awt.image.BufferedImage backdrop,
                                      java.awt.image.WritableRaster accumulatedAlphaRaster )
    {
      alpha0Raster = g0Raster;
      backdropImage = backdrop;
      this.accumulatedAlphaRaster = accumulatedAlphaRaster;
      isolated = false;
      knockout = true;
    }

  public void setNonIsolatedNonKnockout( Raster g0Raster, java.awt.image.WritableRaster accumulatedAlphaRaster )
    {
      alpha0Raster = g0Raster;
      this.accumulatedAlphaRaster = accumulatedAlphaRaster;
      isolated = false;
      knockout = false;
    }

  /**
   * Returns the raster passed as g0Raster; it is null until a non-isolated setter has run.
   */
  public Raster getGroupBackdropAlphaRaster()
    {
      return alpha0Raster;
    }

  public java.awt.image.BufferedImage getGroupBackdropColorsImage()
    {
      return backdropImage;
    }

  public java.awt.image.WritableRaster getAccumulatedAlphaRaster()
    {
      return accumulatedAlphaRaster;
    }

  public boolean isComputeGroupShapeValues()
    {
      return computeShapeValues;
    }

  /**
   * Stores the raster later returned by getGroupShapeValuesRaster and turns the flag on in one
   * step.
   */
  public void setDoComputeShapeValues(java.awt.image.WritableRaster groupShapeRaster )
    {
      this.groupShapeValuesRaster = groupShapeRaster;
      computeShapeValues = true;
    }

  public void setDoNotComputeShapeValues()
    {
      computeShapeValues = false;
    }

  public java.awt.image.WritableRaster getGroupShapeValuesRaster()
    {
      return groupShapeValuesRaster;
    }

  public boolean isUseSourceShapeValuesRaster()
    {
      return useShapeValuesRasterAsShapeInput;
    }

  /**
   * Stores the shape raster and enables its use together; setDoNotUseSourceShapeValuesRaster
   * clears only the flag.
   */
  public void setDoUseSourceShapeValuesRaster( Raster shapeRaster )
    {
      sourceShapeValuesRaster = shapeRaster;
      useShapeValuesRasterAsShapeInput = true;
    }

  public void setDoNotUseSourceShapeValuesRaster()
    {
      useShapeValuesRasterAsShapeInput = false;
    }

  public Raster getSourceShapeValuesRaster()
    {
      return sourceShapeValuesRaster;
    }

  /**
   * Null until setTransparencyMode is called.
   */
  public TransparencyMode getTransparencyMode()
    {
      return transparencyMode;
    }

  public void setTransparencyMode( TransparencyMode transparencyMode )
    {
      this.transparencyMode = transparencyMode;
    }

  public float getConstantStrokingAlpha()
    {
      return constantStrokingAlpha;
    }

  /**
   * Any float is stored as given, with no range check against ALPHA_MAX.
   */
  public void setConstantStrokingAlpha( float constantStrokingAlpha )
    {
      this.constantStrokingAlpha = constantStrokingAlpha;
    }

  public float getConstantNonStrokingAlpha()
    {
      return constantNonStrokingAlpha;
    }

  public void setConstantNonStrokingAlpha( float constantNonStrokingAlpha )
    {
      this.constantNonStrokingAlpha = constantNonStrokingAlpha;
    }

}
