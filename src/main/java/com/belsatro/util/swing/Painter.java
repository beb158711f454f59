package com.belsatro.util.swing;

import java.awt.Graphics2D;

/**
 * A painter is an object that is capable of painting an object onto a
 * graphics device.
 * 
 * @param <T> the type of the painted object
 */
public interface Painter<T> {

	/**
	 * Paints what at position x, y on the given graphics.
	 */
	public void paint(Graphics2D graphics, T what, int x, int y);

}
