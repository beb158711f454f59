/*
 * Supplies one Java2D Composite per PDF blend mode. Callers obtain an instance from getInstance,
 * which maps a PdfBlendMode to its concrete subclass and substitutes a fresh default
 * TransparencyGroupCompositingState when none is given. When Java2D asks for a context, the final
 * createContext logs the color models and rejects indexed backdrops. It then calls the subclass's
 * constructContext, which builds the matching separable or non-separable context from
 * PdfBlendModeCompositeContext. Each composite hands the same compositing state object and
 * stroking flag to every context it creates.
 */
package com.belsatro.util.swing.internal.image.compositing.pdf;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

public abstract class PdfBlendModeComposite implements Composite
{
  /**
   * Shared by the static helpers, so debug output from every subclass appears under this class.
   */
  private static final QualifiedLogger log = LoggerFactory.getQualifiedLogger( PdfBlendModeComposite.class );

  /**
   * The same instance is given to every context; when built through getInstance it is never null.
   */
  protected final TransparencyGroupCompositingState compositingState;
    /**
     * Passed unchanged to each context; the state holds separate stroking and non-stroking
     * constant alphas.
     */
    protected final boolean strokingMode;
  
    /**
     * Package-private, so only classes in this package, such as the nested ones below, can extend
     * it.
     */
    PdfBlendModeComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
    {
      this.compositingState = compositingState;
      this.strokingMode = strokingMode;
    }

  /**
   * Factory used instead of the constructors. A null mode fails in the switch with a
   * NullPointerException, since switching on a null enum reference throws.
   */
  public static Composite getInstance( PdfBlendMode mode, TransparencyGroupCompositingState compositingState,
      boolean strokingMode )
    {
      final TransparencyGroupCompositingState tccs;
      // A fresh state is isolated and non-knockout, with both constant alphas at 1.0 and no
      // transparency mode.
      if( compositingState == null )
        {
          tccs = new TransparencyGroupCompositingState();
        }
      else
        {
          tccs = compositingState;
        }

      // Each of the 17 constants has a case, so the exception below is reached only if a constant
      // is added without one.
      switch( mode )
      {
        case NORMAL:
        // Compatible is rendered exactly like Normal.
        case COMPATIBLE:
          return new NormalComposite( tccs, strokingMode );
        case MULTIPLY:
          return new MultiplyComposite( tccs, strokingMode );
        case SCREEN:
          return new ScreenComposite( tccs, strokingMode );
        case OVERLAY:
          return new OverlayComposite( tccs, strokingMode );
        case DARKEN:
          return new DarkenComposite( tccs, strokingMode );
        case LIGHTEN:
          return new LightenComposite( tccs, strokingMode );
        case COLOR_DODGE:
          return new ColorDodgeComposite( tccs, strokingMode );
        case COLOR_BURN:
          return new ColorBurnComposite( tccs, strokingMode );
        case HARD_LIGHT:
          return new HardLightComposite( tccs, strokingMode );
        case SOFT_LIGHT:
          return new SoftLightComposite( tccs, strokingMode );
        case DIFFERENCE:
          return new DifferenceComposite( tccs, strokingMode );
        case EXCLUSION:
          return new ExclusionComposite( tccs, strokingMode );
        // From here on the modes are non-separable and use the non-separable context family.
        case HUE:
          return new HueComposite( tccs, strokingMode );
        case SATURATION:
          return new SaturationComposite( tccs, strokingMode );
        case COLOR:
          return new ColorComposite( tccs, strokingMode );
        case LUMINOSITY:
          return new LuminosityComposite( tccs, strokingMode );
      }

      throw new IllegalArgumentException( "No implementation found for Blend Mode " + mode );
    }

  /**
   * Builds messages only when debug logging is on; hints are logged only when present.
   */
  protected static void logDebugInfo( ColorModel sourceCM, ColorModel backdropCM, RenderingHints hints )
    {
      if( log.isDebugEnabled() )
        {
          log.debug( "create BM ctxt: backdropCM: " + backdropCM );
          log.debug( "                  sourceCM: " + sourceCM );
          if( hints != null )
            {
              log.debug( "                hints: " + hints );
            }
        }
    }

  /**
   * Only the backdrop model is checked; an indexed source model is accepted and appears only in
   * the message.
   */
  protected static void checkSanity( ColorModel sourceCM, ColorModel backdropCM )
    {
      // indexed backdrop color models are not supported
      if( backdropCM instanceof IndexColorModel )
        {
          throw new IllegalArgumentException( "IndexColorModel may not be used. SourceCM:" + sourceCM + " / BackCM: " + backdropCM );
        }
    }

  /**
   * Final, so every mode logs and validates the same way. Validation runs before constructContext,
   * so no context is created for an indexed backdrop.
   */
  @Override
  public final CompositeContext createContext( ColorModel sourceCM, ColorModel backdropCM, RenderingHints hints )
    {
      logDebugInfo( sourceCM, backdropCM, hints );

      checkSanity( sourceCM, backdropCM );

      return constructContext( sourceCM, backdropCM );
    }

  /**
   * Called only after checkSanity has accepted the color models; each implementation returns a new
   * context per call.
   */
  protected abstract CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM );

  /**
   * Used by toString; each subclass returns a fixed constant.
   */
  protected abstract PdfBlendMode getBlendMode();

  /**
   * For example, a MultiplyComposite prints as BlendModeComposite[MULTIPLY], using the enum's
   * constant name.
   */
  public String toString()
  {
    return "BlendModeComposite[" + getBlendMode() + "]";
  }

  /**
   * Built for both NORMAL and COMPATIBLE, so a Compatible composite still reports NORMAL in
   * toString.
   */
  static final class NormalComposite extends PdfBlendModeComposite
    {
      public NormalComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
        {
          super(compositingState, strokingMode);
        }
      
        @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
          {
            // Uses the separable context family, matching NORMAL's isSeparable flag.
            return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.NormalCompositeContext( sourceCM, backdropCM,
                compositingState, strokingMode);
          }
      
        protected PdfBlendMode getBlendMode()
        {
          return PdfBlendMode.NORMAL;
        }
    }
  
  /**
   * Multiply mode; creates a separable MultiplyCompositeContext sharing this composite's state and
   * stroking flag.
   */
  static final class MultiplyComposite extends PdfBlendModeComposite
    {
      public MultiplyComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
        {
          super(compositingState, strokingMode);
        }
      
        @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
          {
            return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.MultiplyCompositeContext( sourceCM, backdropCM,
                compositingState, strokingMode);
          }
      
        protected PdfBlendMode getBlendMode()
        {
          return PdfBlendMode.MULTIPLY;
        }
    }
  
  /**
   * Screen mode; backed by the separable ScreenCompositeContext.
   */
  static final class ScreenComposite extends PdfBlendModeComposite
    {
      public ScreenComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
        {
          super(compositingState, strokingMode);
        }
  
        @Override
      protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
          {
            return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.ScreenCompositeContext( sourceCM, backdropCM,
                compositingState, strokingMode);
          }
  
        protected PdfBlendMode getBlendMode()
        {
          return PdfBlendMode.SCREEN;
        }
    }
    
  /**
   * Overlay mode; backed by the separable OverlayCompositeContext with the same state and stroking
   * flag.
   */
  static final class OverlayComposite extends PdfBlendModeComposite
    {
      public OverlayComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
        {
          super(compositingState, strokingMode);
        }
  
        @Override
      protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
          {
            return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.OverlayCompositeContext( sourceCM, backdropCM, compositingState,
                    strokingMode );
          }
  
        protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.OVERLAY;
          }
    }
  
    /**
     * Darken mode; each context is a new separable DarkenCompositeContext.
     */
    static final class DarkenComposite extends PdfBlendModeComposite
      {
        public DarkenComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }
    
          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.DarkenCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }
    
          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.DARKEN;
          }
      }
  
    /**
     * Lighten mode; each context is a new separable LightenCompositeContext.
     */
    static final class LightenComposite extends PdfBlendModeComposite
      {
        public LightenComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }
  
          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.LightenCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }
  
          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.LIGHTEN;
          }
      }
    
    /**
     * Color dodge mode; contexts come from the separable ColorDodgeCompositeContext.
     */
    static final class ColorDodgeComposite extends PdfBlendModeComposite
      {
        public ColorDodgeComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }
    
          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.ColorDodgeCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }
    
          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.COLOR_DODGE;
          }
      }

    /**
     * Color burn mode; contexts come from the separable ColorBurnCompositeContext.
     */
    static final class ColorBurnComposite extends PdfBlendModeComposite
      {
        public ColorBurnComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.ColorBurnCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.COLOR_BURN;
          }
      }
  
  /**
   * Hard light mode; backed by the separable HardLightCompositeContext.
   */
  static final class HardLightComposite extends PdfBlendModeComposite
    {
      public HardLightComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
        {
          super(compositingState, strokingMode);
        }
  
        @Override
      protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
          {
            return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.HardLightCompositeContext( sourceCM, backdropCM, compositingState,
                    strokingMode );
          }
  
        protected PdfBlendMode getBlendMode()
        {
          return PdfBlendMode.HARD_LIGHT;
        }
    }

    /**
     * Soft light mode; backed by the separable SoftLightCompositeContext.
     */
    static final class SoftLightComposite extends PdfBlendModeComposite
      {
        public SoftLightComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.SoftLightCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.SOFT_LIGHT;
          }
      }

    /**
     * Difference mode; creates a separable DifferenceCompositeContext per request.
     */
    static final class DifferenceComposite extends PdfBlendModeComposite
      {
        public DifferenceComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.DifferenceCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.DIFFERENCE;
          }
      }

    /**
     * Exclusion mode, the last separable one; creates an ExclusionCompositeContext per request.
     */
    static final class ExclusionComposite extends PdfBlendModeComposite
      {
        public ExclusionComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.SeparableBlendModeCompositeContext.ExclusionCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.EXCLUSION;
          }
      }

    /**
     * Hue mode, the first non-separable one; its contexts come from the
     * NonSeparableBlendModeCompositeContext family.
     */
    static final class HueComposite extends PdfBlendModeComposite
      {
        public HueComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.NonSeparableBlendModeCompositeContext.HueCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.HUE;
          }
      }

    /**
     * Saturation mode; non-separable, backed by SaturationCompositeContext.
     */
    static final class SaturationComposite extends PdfBlendModeComposite
      {
        public SaturationComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.NonSeparableBlendModeCompositeContext.SaturationCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.SATURATION;
          }
      }

    /**
     * Color mode; non-separable, backed by ColorCompositeContext.
     */
    static final class ColorComposite extends PdfBlendModeComposite
      {
        public ColorComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.NonSeparableBlendModeCompositeContext.ColorCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.COLOR;
          }
      }

    /**
     * Luminosity mode; non-separable, backed by LuminosityCompositeContext.
     */
    static final class LuminosityComposite extends PdfBlendModeComposite
      {
        public LuminosityComposite( TransparencyGroupCompositingState compositingState, boolean strokingMode )
          {
            super(compositingState, strokingMode);
          }

          @Override
        protected final CompositeContext constructContext( ColorModel sourceCM, ColorModel backdropCM )
            {
              return new PdfBlendModeCompositeContext.NonSeparableBlendModeCompositeContext.LuminosityCompositeContext( sourceCM, backdropCM, compositingState,
                      strokingMode );
            }

          protected PdfBlendMode getBlendMode()
          {
            return PdfBlendMode.LUMINOSITY;
          }
      }

}
