package com.belsatro.util.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

/**
 * Paints a wrapped icon rotated around its center.
 */
public class RotatedIcon implements Icon {

	/**
	 * The rotation angle.
	 */
	public enum Rotation {
		/**
		 * Rotate 90 degree
		 */
		ROT_90(90),
		/**
		 * Rotate 180 degree
		 */
		ROT_180(180),
		/**
		 * Rotate 270 degree
		 */
		ROT_270(270);

		private final int	angle;

		Rotation(final int angle) {
			this.angle = angle;
		}

		/**
		 * Gets the angle in radians
		 * 
		 * @return the angle
		 */
		public double radians() {
			// ROT_90 gives π/2 and ROT_270 gives 3π/2.
			return Math.toRadians(angle);
		}
	}

	private Icon		icon;
	private Rotation	rotation;

	/**
	 * Create a new rotated Icon. 
	 * 
	 * @param icon The icon that should be rotated.
	 * @param rotation The rotation.
	 */
	public RotatedIcon(final Icon icon, final Rotation rotation) {
		this.icon = icon;
		this.rotation = rotation;
	}

	/**
	 * Returns the wrapped icon
	 * 
	 * @return icon
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Returns the rotation used
	 * 
	 * @return rotation
	 */
	public Rotation getRotation() {
		return rotation;
	}

	@Override
	public int getIconWidth() {
		if (rotation != Rotation.ROT_90 && rotation != Rotation.ROT_270)
			return icon.getIconWidth();
		else
			return icon.getIconHeight();
	}

	@Override
	public int getIconHeight() {
		if (rotation != Rotation.ROT_90 && rotation != Rotation.ROT_270)
			return icon.getIconHeight();
		else
			return icon.getIconWidth();
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		// Works on a copy so the clip and transform set below don't leak into the caller's
		// Graphics.
		final Graphics2D g2 = (Graphics2D) g.create();
		final double deltaX = getIconWidth() / 2.0;
		final double deltaY = getIconHeight() / 2.0;
		// The clip is the rotated icon's bounds at x, y. It is set before rotating, so it stays
		// axis-aligned in the caller's space.
		g2.setClip(new Rectangle(x, y, getIconWidth(), getIconHeight()));

		// now rotate the graphics
		final AffineTransform oldTransform = g2.getTransform();
		final AffineTransform newTransform = new AffineTransform();

		// Starting from the current transform keeps any existing translation or scaling and
		// rotates within that space.
		newTransform.concatenate(oldTransform);
		// The pivot is the exact center of the rotated bounds. For example, a 15-pixel width
		// pivots at x + 7.5.
		newTransform.rotate(rotation.radians(), x + deltaX, y + deltaY);
		newTransform.translate(deltaX - icon.getIconWidth() / 2.0, deltaY - icon.getIconHeight() / 2.0);
		g2.setTransform(newTransform);

		// and paint the icon centered on the pivot
		icon.paintIcon(c, g2, x, y);

		g2.setTransform(oldTransform);
	}
}
