package com.belsatro.util.swing;

import com.belsatro.util.swing.edt.CallOnEDT;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A button with an arrow part that shows a popup menu.
 */
public class SplitButton extends JButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Positions only the separator and the arrow label. The button's own text and icon are painted
	 * by its UI, so all sizes come from getPreferredButtonSize.
	 */
	private class SplitButtonLayout implements LayoutManager2 {

		@Override
		public void addLayoutComponent(final String name, final Component comp) {
			/* do nothing */
		}

		@Override
		public void removeLayoutComponent(final Component comp) {
			/* do nothing */
		}

		@Override
		public Dimension preferredLayoutSize(final Container parent) {
			return getPreferredButtonSize();
		}

		@Override
		public Dimension minimumLayoutSize(final Container parent) {
			return getPreferredButtonSize();
		}

		@Override
		public void layoutContainer(final Container parent) {
			final Insets buttonBorder = getBorder().getBorderInsets(SplitButton.this);
			// The label always gets its preferred size and sits flush with the right edge,
			// vertically centered.
			popupLabel.setSize(popupLabel.getPreferredSize());
			final int iconX = parent.getWidth() - popupLabel.getWidth();
			final int iconY = (parent.getHeight() - popupLabel.getHeight()) / 2;
			popupLabel.setLocation(iconX, iconY);
			// The separator spans the height between the border's top and bottom insets and sits
			// directly left of the label.
			separator.setSize(separator.getPreferredSize().width, parent.getHeight() - buttonBorder.top - buttonBorder.bottom);
			separator.setLocation(iconX - separator.getWidth(), buttonBorder.top);
		}

		@Override
		public void addLayoutComponent(final Component comp, final Object constraints) {
			/* do nothing */
		}

		@Override
		public Dimension maximumLayoutSize(final Container target) {
			return getPreferredButtonSize();
		}

		@Override
		public float getLayoutAlignmentX(final Container target) {
			return 0.0f;
		}

		@Override
		public float getLayoutAlignmentY(final Container target) {
			return 0.0f;
		}

		@Override
		public void invalidateLayout(final Container target) {
			/* do nothing */
		}
	}

	private static final int	ICON_GAP	= 3;
	private JPopupMenu			popupMenu	= new JPopupMenu();
	private JLabel				popupLabel;
	private JSeparator			separator;
	private ArrowIcon			popupIcon;

	/**
	 * Creates a button with no set text or icon.
	 */
	@CallOnEDT
	public SplitButton() {
		super();
		init();
	}

	/**
	 * Creates a button where properties are taken from the <code>Action</code> supplied.
	 * 
	 * @param a the <code>Action</code> used to specify the new button
	 */
	@CallOnEDT
	public SplitButton(final Action a) {
		super(a);
		init();
	}

	/**
	 * Creates a button with an icon.
	 * 
	 * @param icon the Icon image to display on the button
	 */
	@CallOnEDT
	public SplitButton(final Icon icon) {
		super(icon);
		init();
	}

	/**
	 * Creates a button with text and an icon.
	 * 
	 * @param text the text of the button
	 * @param icon the Icon image to display on the button
	 */
	@CallOnEDT
	public SplitButton(final String text, final Icon icon) {
		super(text, icon);
		init();
	}

	/**
	 * Creates a button with text.
	 * 
	 * @param text the text of the button
	 */
	@CallOnEDT
	public SplitButton(final String text) {
		super(text);
		init();
	}

	/**
	 * Every constructor calls this after super(), so an override runs before any subclass field
	 * initializers.
	 */
	protected void init() {
		TGASwingUtil.ensureEventDispatchThread();
		setLayout(new SplitButtonLayout());
		separator = new JSeparator(SwingConstants.VERTICAL);
		add(separator);
		popupLabel = new JLabel();
		// BorderLayout.EAST has no effect, because SplitButtonLayout ignores constraints and
		// places the label itself.
		add(popupLabel, BorderLayout.EAST);
		popupIcon = new ArrowIcon(8, SwingConstants.SOUTH);
		popupLabel.setIcon(popupIcon);
		popupLabel.setFocusable(false);
		popupLabel.setBorder(new EmptyBorder(0, ICON_GAP, 0, ICON_GAP));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Only presses at or right of the separator's right edge open the menu. Its
				// top-left corner lands at the button's bottom-right corner. Disarming the button
				// keeps the release from running its action.
				if (isEnabled() && e.getX() >= separator.getX() + separator.getWidth()) {
					popupMenu.show(SplitButton.this, SplitButton.this.getWidth(), SplitButton.this.getHeight());
					getModel().setArmed(false);
				}
			}
		});
		// Widens the right margin by the label and separator widths so the text and icon leave
		// room for the arrow area. getPreferredButtonSize picks this up through getInsets.
		final Insets margin = getMargin();
		margin.right += popupLabel.getPreferredSize().width;
		margin.right += separator.getPreferredSize().width;
		setMargin(margin);
	}

	/**
	 * Size is the union of the icon and text rectangles plus the insets, which include the widened
	 * margin.
	 */
	Dimension getPreferredButtonSize() {
		final Icon icon = getIcon();
		final String text = getText();
		final FontMetrics fm = getFontMetrics(getFont());

		final Rectangle iconR = new Rectangle();
		final Rectangle textR = new Rectangle();
		// Laying out into a huge view keeps the text from being clipped, so the union is the full
		// content size.
		final Rectangle viewR = new Rectangle(Short.MAX_VALUE, Short.MAX_VALUE);
		SwingUtilities.layoutCompoundLabel(this, fm, text, icon, getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), viewR, iconR, textR,
				text == null ? 0 : getIconTextGap());
		final Rectangle s = iconR.union(textR);
		final Insets i = getInsets();
		s.width += i.left + i.right;
		s.height += i.top + i.bottom;
		return s.getSize();
	}

	/**
	 * @return the popup menu
	 */
	@CallOnEDT
	public JPopupMenu getPopupMenu() {
		TGASwingUtil.ensureEventDispatchThread();
		return popupMenu;
	}

	/**
	 * @param popupMenu the popup menu to set
	 */
	@CallOnEDT
	public void setPopupMenu(final JPopupMenu popupMenu) {
		TGASwingUtil.ensureEventDispatchThread();
		this.popupMenu = popupMenu;
	}

	@Override
	@CallOnEDT
	public void setEnabled(final boolean enabled) {
		TGASwingUtil.ensureEventDispatchThread();
		super.setEnabled(enabled);
		// Keeps the arrow icon's look in step with the button's enabled state. The JButton
		// constructor calls this from an action before popupIcon is set.
		if (popupIcon != null)
			popupIcon.setEnabled(enabled);
	}
}
