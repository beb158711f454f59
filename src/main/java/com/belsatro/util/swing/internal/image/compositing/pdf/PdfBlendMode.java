/*
 * Enumerates the PDF blend modes. Each constant carries the name used for it in a PDF file and
 * whether it blends each color component on its own (separable) or the color as a whole.
 */
package com.belsatro.util.swing.internal.image.compositing.pdf;

import com.belsatro.util.swing.internal.image.compositing.BlendMode;

public enum PdfBlendMode implements BlendMode
  {
    NORMAL( "Normal", true ),
    COMPATIBLE( "Compatible", true ),
    MULTIPLY( "Multiply", true ),
    SCREEN( "Screen", true ),
    OVERLAY( "Overlay", true ),
    DARKEN( "Darken", true ),
    LIGHTEN( "Lighten", true ),
    COLOR_DODGE( "ColorDodge", true ),
    COLOR_BURN( "ColorBurn", true ),
    HARD_LIGHT( "HardLight", true ),
    SOFT_LIGHT( "SoftLight", true ),
    DIFFERENCE( "Difference", true ),
    EXCLUSION( "Exclusion", true ),
    /**
     * The last four are the non-separable modes; PdfBlendModeComposite builds non-separable
     * contexts for exactly these.
     */
    HUE( "Hue", false ),
    SATURATION( "Saturation", false ),
    COLOR( "Color", false ),
    LUMINOSITY( "Luminosity", false ),
    ;
    
    /**
     * Differs from the constant's name() used by BlendMode; e.g. COLOR_DODGE has the spec name
     * ColorDodge.
     */
    private final String pdfSpecName;
    private final boolean isSeparable;
    
    PdfBlendMode( String pdfSpecName, boolean isSeparable )
    {
      this.pdfSpecName = pdfSpecName;
      this.isSeparable = isSeparable;
    }
    
    public String getPdfSpecName()
    {
      return pdfSpecName;
    }
    
    public boolean isSeparable()
    {
      return isSeparable;
    }
  }
