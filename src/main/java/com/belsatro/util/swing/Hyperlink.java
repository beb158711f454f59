package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A button drawn as a link: no button face, the text in the link color and underlined while the
 * pointer is over it. While the link is disabled it looks like plain text and fires no actions.
 */
public class Hyperlink extends JButton {

	private static final long serialVersionUID = 1L;

	private static final Color LINK_COLOR = new Color(0, 51, 204);

	private boolean linkEnabled = true;

	private boolean underlineActive = false;

	public Hyperlink() {
		this(null, null);
	}

	public Hyperlink(String text) {
		this(text, null);
	}

	public Hyperlink(String text, Icon icon) {
		super(text, icon);
		// No face, no border painted and zero insets, so only the text and icon show.
		setContentAreaFilled(false);
		setBorderPainted(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The underline follows the pointer; it is drawn only while the link is enabled.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setUnderlineActive(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setUnderlineActive(false);
			}
		});
	}

	/**
	 * @param linkEnabled whether this acts and looks like a link
	 */
	public void setLinkEnabled(boolean linkEnabled) {
		this.linkEnabled = linkEnabled;
		// The cursor shows whether the link acts; this is separate from setEnabled.
		setCursor(Cursor.getPredefinedCursor(linkEnabled ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
		repaint();
	}

	/**
	 * @param underlineActive whether the text is underlined (while the link is enabled)
	 */
	public void setUnderlineActive(boolean underlineActive) {
		this.underlineActive = underlineActive;
		repaint();
	}

	@Override
	public Color getForeground() {
		// The link color wins over setForeground while enabled; a set foreground shows only once
		// the link is disabled.
		return linkEnabled ? LINK_COLOR : super.getForeground();
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// Listeners hear nothing while the link is disabled.
		if (linkEnabled) {
			super.fireActionPerformed(event);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		final String text = getText();
		// Without text there is nothing to underline.
		if (!linkEnabled || !underlineActive || null == text || text.length() == 0) {
			return;
		}
		final FontMetrics fm = g.getFontMetrics(getFont());
		final Insets insets = getInsets();
		final Rectangle view = new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right,
				getHeight() - insets.top - insets.bottom);
		final Rectangle iconRect = new Rectangle();
		final Rectangle textRect = new Rectangle();
		// Repeats the label layout to find where the text lands. The returned text may be clipped,
		// so the underline matches the drawn width. The gap counts only when an icon is present.
		final String clipped = SwingUtilities.layoutCompoundLabel(this, fm, text, getIcon(), getVerticalAlignment(),
				getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), view, iconRect,
				textRect, null == getIcon() ? 0 : getIconTextGap());
		// One pixel below the baseline.
		final int y = textRect.y + fm.getAscent() + 1;
		g.setColor(getForeground());
		// The -1 ends the line on the text's last pixel.
		g.drawLine(textRect.x, y, textRect.x + fm.stringWidth(clipped) - 1, y);
	}
}
