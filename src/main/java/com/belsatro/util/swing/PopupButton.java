package com.belsatro.util.swing;

import com.belsatro.util.swing.edt.CallOnEDT;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A JButton which consists of two parts: A regular icon/label button and a
 * small arrow indicating that a popup is available. Clicking the button
 * shows the popup.
 */
public class PopupButton extends JButton {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The actual popup menu
	 */
	private JPopupMenu popupMenu;

	/**
	 * the icon holding the little triangle visualisation of the arrow.
	 */
	private ArrowIcon popupIcon;

	/**
	 * The gap between the button content and the arrow.
	 */
	private int popupIconGap = 2;

	/**
	 * Creates a PopupButton instance.
	 */
	@CallOnEDT
	public PopupButton() {
		super();
		init();
	}

	/**
	 * Create a PopupButton instance
	 * 
	 * @param action
	 *            the action to execute when the button is clicked.
	 */
	@CallOnEDT
	public PopupButton(Action action) {
		super(action);
		init();
	}

	/**
	 * Create a PopupButton instance
	 * 
	 * @param icon
	 *            The icon of the button
	 */
	@CallOnEDT
	public PopupButton(Icon icon) {
		super(icon);
		init();
	}

	/**
	 * Create a PopupButton instance
	 * 
	 * @param text
	 *            The text of the button
	 * @param icon
	 *            The icon of the button
	 */
	@CallOnEDT
	public PopupButton(String text, Icon icon) {
		super(text, icon);
		init();
	}

	/**
	 * Create a PopupButton instance
	 * 
	 * @param text
	 *            The text of the button
	 */
	@CallOnEDT
	public PopupButton(String text) {
		super(text);
		init();
	}

	/**
	 * Initialize the buttton
	 */
	protected void init() {
		TGASwingUtil.ensureEventDispatchThread();

		// Must exist before the setMargin call below. The JButton constructor already calls
		// setMargin while popupIcon is still null.
		popupIcon = new ArrowIcon(8, SOUTH);
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup opens below the button's lower-left corner.
				getPopupMenu().show(PopupButton.this, 0, getHeight());
			}
		});
		// Re-applies the margin now that the icon exists. Each setMargin adds icon width plus gap
		// again, so passing getMargin() back widens it further.
		setMargin(getMargin());
		setHorizontalAlignment(LEADING);

	}

	/**
	 * @see javax.swing.AbstractButton#setMargin(java.awt.Insets)
	 */
	@Override
	@CallOnEDT
	public void setMargin(Insets insets) {
		TGASwingUtil.ensureEventDispatchThread();

		if (null == insets)
			insets = new Insets(0, 0, 0, 0);
		// to make room for the arrow, get a clone of the insets and set the
		// right inset accordingly.
		if (null != popupIcon) {
			// Cloned so the caller's Insets object, possibly a shared UI default, is left
			// unchanged.
			insets = (Insets) insets.clone();
			// Example: icon width 8, gap 2 and a right inset of 2 give 12.
			insets.right += popupIcon.getIconWidth() + popupIconGap;
		}
		super.setMargin(insets);
	}

	/**
	 * Get the internally used popup menu
	 * 
	 * @return the JPopupMenu of this button
	 */
	@CallOnEDT
	public JPopupMenu getPopupMenu() {
		TGASwingUtil.ensureEventDispatchThread();

		if (null == popupMenu) {
			// Created lazily through createPopup on first access, at the latest on the first
			// click.
			popupMenu = createPopup();
		}
		return popupMenu;
	}

	/**
	 * This creates the standard popup menu created if the menu is not set using
	 * <code>setPopupMenu</code>. Subclasses may override this to provide
	 * other contents.
	 * 
	 * @return an empty menu
	 */
	protected JPopupMenu createPopup() {
		return new JPopupMenu();
	}

	/**
	 * Set the popup menu for this button
	 * 
	 * @param menu
	 *            The menu to get poped up.
	 */
	@CallOnEDT
	public void setPopupMenu(JPopupMenu menu) {
		TGASwingUtil.ensureEventDispatchThread();

		this.popupMenu = menu;
	}

	/**
	 * Set the enabled state of the button. This also renders the arrow
	 * insensitive.
	 * 
	 * @param state
	 *            The new enabled state of the button.
	 */
	@Override
	@CallOnEDT
	public void setEnabled(boolean state) {
		TGASwingUtil.ensureEventDispatchThread();

		super.setEnabled(state);
		// The JButton constructor can call setEnabled, for example from an action, before
		// popupIcon is set.
		if (popupIcon != null)
			popupIcon.setEnabled(state);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	@CallOnEDT
	public void paint(Graphics g) {
		super.paint(g);
		// The arrow sits in the reserved right margin, centered vertically. Width 60, right margin
		// 12 and gap 2 put it at x=50.
		popupIcon.paintIcon(this, g, getWidth() - getMargin().right + popupIconGap, (getHeight() - popupIcon
				.getIconHeight()) / 2);
	}

    /**
     * Set the gap between the button content and the arrow.
     * @param popupIconGap the gap in pixels
     */
    @CallOnEDT
    public void setPopupIconGap(int popupIconGap) {
    	TGASwingUtil.ensureEventDispatchThread();

        // Painting uses the new gap at once, but the margin changes only on the next setMargin
        // call.
        this.popupIconGap = popupIconGap;        
    }
    
    @CallOnEDT
    public int getPopupIconGap() {
    	TGASwingUtil.ensureEventDispatchThread();

        return popupIconGap;
    }
    
}
