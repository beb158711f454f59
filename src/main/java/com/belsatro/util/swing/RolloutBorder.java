package com.belsatro.util.swing;

import com.belsatro.util.swing.edt.CallOnEDT;
import com.belsatro.util.swing.internal.image.BoxBlurFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

/**
 * A border with round corners and a very soft drop-shadow.
 */
public class RolloutBorder implements Border {

	private final RoundedBorder				innerBorder;
	private final Insets					shadowInsets;
	private final Insets					innerInsets;
	private final Insets					insets;

	private final int						fudge	= 3;
	private final int						alpha;
	private final int						dx, dy;
	private BufferedImage					image;
	private final int						blurRadius;
	private final int						unitSize;

	/**
	 * Create a new RolloutBorder with given properties.
	 * 
	 * @param arc the size of the round corner as shown in {@link RoundedBorder}'s API
	 * @param blurRadius the radius of the blur applied to the drop shadow
	 * @param alpha alpha (transparency) of the drop shadow
	 * @param dy vertical offset of the drop shadow (a negative value means it will be above the border)
	 * @param dx horizontal offset of the drop shadow
	 */
	@CallOnEDT
	public RolloutBorder(final int arc, final int dx, final int dy, final int alpha, final int blurRadius, final Color color) {
		// Construction is restricted to the event dispatch thread, like the other annotated
		// members.
		TGASwingUtil.ensureEventDispatchThread();

		innerBorder = new RoundedBorder(arc, color);
		innerInsets = innerBorder.getBorderInsets(null);
		// Room for the blurred shadow is twice the blur radius, shifted by the offset. Example:
		// blurRadius 4, dx 2, dy 3 gives top 5, left 6, bottom 11, right 10.
		shadowInsets = new Insets(Math.max(0, blurRadius * 2 - dy), Math.max(0, blurRadius * 2 - dx), Math.max(0, blurRadius * 2 + dy), Math.max(0, blurRadius * 2 + dx));
		// The outer insets stack the rounded border's arc-sized insets on top of the shadow room.
		insets = new Insets(shadowInsets.top + innerInsets.top, shadowInsets.left + innerInsets.left, shadowInsets.bottom + innerInsets.bottom, shadowInsets.right + innerInsets.right);

		this.dx = dx;
		this.dy = dy;
		this.alpha = alpha;
		this.blurRadius = blurRadius;
		// Example: arc 5 and blurRadius 4 give a unit of 15, so the shadow image is 61 by 61
		// pixels.
		unitSize = Math.max(arc, blurRadius) * 3;
	}

	@Override
	@CallOnEDT
	public Insets getBorderInsets(final Component c) {
		TGASwingUtil.ensureEventDispatchThread();
		return insets;
	}

	@Override
	@CallOnEDT
	public boolean isBorderOpaque() {
		return false;
	}

	@Override
	@CallOnEDT
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
		final Graphics2D g2d = (Graphics2D) g;

		// first paint the inner shape
		innerBorder.paintBorder(null, g2d, x + shadowInsets.left, y + shadowInsets.top, width - shadowInsets.left - shadowInsets.right, height - shadowInsets.top - shadowInsets.bottom);

		// then paint the blurry drop shadow
		paintDropShadow(x, y, width, height, g2d);
	}

	/**
	 * Paint the blurry drop-shadow from given parameters
	 */
	private void paintDropShadow(final int x, final int y, final int width, final int height, final Graphics2D g2d) {
		// The algorithm draws 8 sub images from the pre-generated image.
		// This is done using 3x3 parquetting offering 8 segments which are 
		// drawn from the pre-rendered image. Each of the tiles may be drawn 
		// completely or stretched to fill the space between 2 neighbors.

		final int shapeStart               = unitSize;
		final int shapeEnd                 = 3 * unitSize;
		final int top                      = insets.top;
		final int left                     = insets.left;
		final int bottom                   = insets.bottom;
		final int right                    = insets.right;
		final int inTop                    = innerInsets.top;
		final int inLeft                   = innerInsets.left;
		final int inBottom                 = innerInsets.bottom;
		final int inRight                  = innerInsets.right;
		final int shadowRight              = shadowInsets.right;
		final int shadowBottom             = shadowInsets.bottom;
		final int shadowLeft               = shadowInsets.left;
		final int shadowTop                = shadowInsets.top;

		// The shadow image is built on the first paint and reused afterwards. All of its inputs
		// are final, so it never goes stale.
		if (null == image) {
			image = generateDropShadow();
		}

		// left, left_in, right_in, right and top, top_in, bottom_in, bottom in image space
		int t1 = shapeStart - shadowLeft;
		// In image space the unshifted shape spans unitSize to 3 * unitSize on each axis. t1/t4
		// reach the shadow insets beyond it, and t2/t3 step inward from its edges.
		int t2 = shapeStart + 2 * inLeft;
		int t3 = shapeEnd - 2 * inRight;
		int t4 = shapeEnd + shadowRight;
		int t5 = shapeStart - shadowTop;
		int t6 = shapeStart + 2 * inTop;
		int t7 = shapeEnd - 2 * inBottom;
		int t8 = shapeEnd + shadowBottom;

		// top, top_in, bottom_in, bottom in graphics space
		int u1 = y;
		int u2 = y + top + innerInsets.top;
		int u3 = y + height - bottom - innerInsets.bottom;
		int u4 = y + height;

		int s1 = x;
		int s2 = x + left + innerInsets.left;
		int s3 = x + width - right - innerInsets.right;
		int s4 = x + width;

		// first ensure that u2 and u3 fit into the graphics context's height
		if (u3 < u2) {
			// When the component is too short for both corner rows, they meet at the midpoint, and
			// the source rows move by the same amount so the corner tiles stay 1:1. Example: u2 =
			// 30 and u3 = 20 give n = 25, so t6 shrinks by 5 and t7 grows by 5.
			int n = (u2 + u3) / 2;

			t6 -= u2 - n;
			u2 = n;

			t7 += n - u3;
			u3 = n;
		}

		// ensure that s2 and s3 fit into the graphics context's width
		if (s3 < s2) {
			// Same midpoint split when the component is too narrow for both corner columns.
			int n = (s2 + s3) / 2;

			t2 -= s2 - n;
			s2 = n;

			t3 += n - s3;
			s3 = n;
		}

		// draw first third in vertical and right-most third
		g2d.drawImage(image, s3, u1, s4, u2, t3, t5, t4, t6, null);
		// Corner tiles copy equal-sized source and destination rectangles. Only the edge strips
		// between them are stretched.
		g2d.drawImage(image, s2, u1, s3, u1 + top, t2, t5, t3, shapeStart + inTop, null);

		// draw in left-most third from top to bottom
		g2d.drawImage(image, s1, u1, s2, u2, t1, t5, t2, t6, null);
		// Edge strips cover only the outer inset band, so they stay clear of the inner shape
		// painted first.
		g2d.drawImage(image, s1, u2, s1 + left, u3, t1, t6, shapeStart + inLeft, t7, null);
		g2d.drawImage(image, s1, u3, s2, u4, t1, t7, t2, t8, null);

		// draw lowest third horizontal
		g2d.drawImage(image, s2, u4 - bottom, s3, u4, t2, shapeEnd - inBottom, t3, t8, null);
		g2d.drawImage(image, s3, u3, s4, u4, t3, t7, t4, t8, null);

		// draw strip right vertical
		g2d.drawImage(image, s4 - right, u2, s4, u3, shapeEnd - inRight, t6, t4, t7, null);
	}

	/**
	 * Generate a drop-shadow image for this border.
	 * @return an ARGB image representing the drop shadow
	 */
	private BufferedImage generateDropShadow() {
		final int unitSize = this.unitSize; // the shape covers 2 times 2 units of the pre-generated image.
		final BufferedImage image = new BufferedImage(4 * unitSize + 1, 4 * unitSize + 1, BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g2d = image.createGraphics();

		// The shadow is the filled rounded shape, shifted by dx, dy, in black with the given
		// alpha.
		innerBorder.paintBorder(g2d, unitSize + dx, unitSize + dy, 2 * unitSize, 2 * unitSize, new Color(0, 0, 0, alpha));
		g2d.dispose();

		final BoxBlurFilter filter = new BoxBlurFilter();
		filter.setRadius(blurRadius);
		filter.setIterations(3);
		// The image is blurred in place with three box passes.
		filter.filter(image, image);

		final Graphics2D clearing = image.createGraphics();
		// DstOut erases the shadow wherever the unshifted shape lies, leaving only the halo
		// outside it.
		clearing.setComposite(AlphaComposite.DstOut);
		innerBorder.paintBorder(clearing, unitSize, unitSize, 2 * unitSize, 2 * unitSize, Color.BLACK);
		clearing.dispose();
		return image;
	}
}
