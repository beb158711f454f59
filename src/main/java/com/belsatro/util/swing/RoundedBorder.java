package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.border.Border;

/**
 * A border with round corners
 */
public class RoundedBorder implements Border {
	private final Color		color;
	private final Insets	insets;
	private final int		arc;
	private final boolean	outside;
	private final boolean	fill;

	/**
	 * Create a new round-corner border.
	 * The size of the corner is always the same and invariant of the component's size
	 * 
	 * @param arc the size of the rounded corner in pixel
	 */
	public RoundedBorder(final int arc, final Color color) {
		this(arc, color, false);
	}

	/**
	 * @param arc the size of the rounded corner in pixel
	 * @param color the color of the border
	 * @param outside whether the border is painted outside the given bounds
	 */
	public RoundedBorder(final int arc, final Color color, final boolean outside) {
		this(arc, color, outside, true);
	}

	/**
	 * fill chooses between an antialiased filled shape and a one-pixel outline.
	 */
	public RoundedBorder(final int arc, final Color color, final boolean outside, final boolean fill) {
		this.arc = arc;
		this.color = color;
		this.outside = outside;
		this.fill = fill;
		// Insets equal arc on every side.
		insets = new Insets(arc, arc, arc, arc);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
	@Override
	public Insets getBorderInsets(final Component c) {
		// An outside border paints beyond the component bounds, so it reserves no insets.
		return !outside ? insets : new Insets(0, 0, 0, 0);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.border.Border#isBorderOpaque()
	 */
	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	/**
	 * This control-point factor, about 0.5523, makes a cubic Bézier approximate a quarter circle
	 * of radius arc.
	 */
	private static final float	CIRCLE_APPROX_FACTOR	= (float) (4d * (Math.sqrt(2) - 1d) / 3d);

	/*
	 * (non-Javadoc)
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component,
	 * java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
		if (outside) {
			// Grows the painted bounds by arc on every side.
			paintBorder(g, x - insets.left, y - insets.top, width + insets.left + insets.right, height + insets.top + insets.bottom, color);
		} else {
			paintBorder(g, x, y, width, height, color);
		}
	}

	/**
	 * Package-level variant with an explicit color. RolloutBorder uses it to paint the shadow and
	 * to erase the shape.
	 */
	void paintBorder(final Graphics g, final int x, final int y, final int width, final int height, final Color color) {
		int w = width, h = height;
		// An outline stroked at x + width would fall one pixel past the bounds, so drawing shrinks
		// by one. Filling keeps the full size.
		if (!fill) {
			--w;
			--h;
		}
		// add component offset rather than translating the graphics object
		final GeneralPath r = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 15);
		// top left
		r.moveTo(x + arc, y);

		// top right
		r.lineTo(x + w - arc, y);
		r.curveTo(x + w - arc + CIRCLE_APPROX_FACTOR * arc, y, x + w, y + arc - CIRCLE_APPROX_FACTOR * arc, x + w, y + arc);

		// lower right
		r.lineTo(x + w, y + h - arc);
		r.curveTo(x + w, y + h - arc + CIRCLE_APPROX_FACTOR * arc, x + w - arc + CIRCLE_APPROX_FACTOR * arc, y + h, x + w - arc, y + h);

		// lower left
		r.lineTo(x + arc, y + h);
		r.curveTo(x + arc - CIRCLE_APPROX_FACTOR * arc, y + h, x, y + h - arc + CIRCLE_APPROX_FACTOR * arc, x, y + h - arc);

		// top left
		r.lineTo(x, y + arc);
		r.curveTo(x, y + arc - CIRCLE_APPROX_FACTOR * arc, x + arc - CIRCLE_APPROX_FACTOR * arc, y, x + arc, y);

		final Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(color);
		if (fill) {
			// Antialiasing is switched on only for the fill and then restored, so the caller's
			// hint survives. The color set above is not restored.
			final Object antialising = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.fill(r);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialising);
		} else {
			g2d.draw(r);
		}
	}
}
