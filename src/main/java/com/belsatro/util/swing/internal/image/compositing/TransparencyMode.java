package com.belsatro.util.swing.internal.image.compositing;

/**
 * Transparency mode (where "mode" refers to the  "Transparency Mode " (TransparencyGroups) of ISO 32000-1).
 * This defines how alpha channel and/or shape values are interpreted:
 * ALPHA:
 * Intermediate alpha values generate anti-aliasing of the shape boundary, as well as transparency/opacity effects.
 * Shape channel is disregarded.
 * SHAPE:
 * No intermediate shape values are present, areas are either "in" or "out", so that  anti-aliasing does not occur 
 * when the shape is rendered. The shape is a bi-level, hard-edged mask which obscures the images beneath.   
 * Areas "out" have an alpha value of 0; areas "in" have alpha = 255 (typically but not necessarily this is the case;
 * when rendering uncolored monochrome images (eg. mask images), an alpha value 255 in the sample is interpreted as
 * "outside the mask").
 * OPACITY:
 * Alpha values are interpreted as opacity.
 */

public enum TransparencyMode
  {
    /**
     * Intermediate alpha values act both as edge anti-aliasing and as transparency.
     */
    ALPHA,
    /**
     * Alpha is read as a hard in/out mask, so no anti-aliasing occurs at shape edges.
     */
    SHAPE,
    /**
     * Alpha values are read purely as opacity.
     */
    OPACITY
  };
