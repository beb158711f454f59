/*
 * Blend mode contract; an enum's built-in name() method already satisfies it.
 */
package com.belsatro.util.swing.internal.image.compositing;

public interface BlendMode
{
  public String name();

}
