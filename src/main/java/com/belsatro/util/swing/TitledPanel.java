package com.belsatro.util.swing;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Application GUI panel with a title bar.
 */
public class TitledPanel extends JPanel {

	/**
	 * Shared by every content panel; a 2-pixel inset on each side.
	 */
	private static final EmptyBorder BORDER = new EmptyBorder(2,2,2,2);
	
	/** Content panel. */
	private JComponent contentPanel;

	/** Title & status bar. */
	private PanelTitleBar panelTitleBar;
	
	/** Use content panel name property for titled panel name. */
	private final boolean useDynamicTitle;

	/** Listener for property changes of content panel (used for titled panel updating). */
	private PropertyChangeListener listener;

	/**
	 * Titled panel constructor.
	 * @param contentPanel Panel containing the content.
	 */
	public TitledPanel(JComponent contentPanel) {
		this(contentPanel, null);
	}
	
	public TitledPanel(String title){
		this(null, title);
	}

	/**
	 * Titled panel constructor.
	 * @param contentPanel Panel containing the content.
	 */
	public TitledPanel(JComponent contentPanel, String title) {
		this.contentPanel = contentPanel;

		setLayout(new BorderLayout());
		
		this.setBorder(UIManager.getBorder("TitledPanel.border"));
		
		// A null title means the title follows the content panel's "name" property.
		useDynamicTitle = null == title;
		
		// The title bar never receives null; a missing title becomes the empty string.
		panelTitleBar = new PanelTitleBar((title != null ? title : ""));
		add(panelTitleBar, BorderLayout.NORTH);

		if ( null != contentPanel ) {
			setContentPanel(contentPanel);
		}
	}

	/**
	 * Set new content panel.
	 * @param contentPanel Content panel.
	 */
	public void setContentPanel(JComponent contentPanel) {		
		// The old panel's listener is detached first, so the old panel can no longer change the
		// title or icon.
		if ( null != this.contentPanel ) {
			if(null != listener){
				this.contentPanel.removePropertyChangeListener(listener);
			}
			
			remove(this.contentPanel);
		}
		// Replaces any border the caller set on the content panel.
		contentPanel.setBorder(BORDER);
		add(contentPanel, BorderLayout.CENTER);
		
		this.contentPanel = contentPanel;
		
		if(useDynamicTitle) {
			String title = contentPanel.getName();
			setTitle(title);
			// A new listener is made on each call; only the latest is kept, and it is the one
			// removed when the panel is next replaced.
			listener = new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt) {
					if(evt.getPropertyName().equals("name")){
						setTitle(evt.getNewValue() != null ?  evt.getNewValue().toString() : "");
					}
					else if(evt.getPropertyName().equals("icon")){
						updateIcon();
					}
				}
			};
			
			contentPanel.addPropertyChangeListener(listener);			
		}
		
		updateIcon();
	}
	
	
	
	/**
	 * Updates the icon with the icon of the current content panel.
	 * In contrast to {@link #setIcon(Icon)} this will never throw
	 * NPEs but silently ignore conversion failures.
	 */
	protected void updateIcon() {
		// There is no return here, so a null panel reaches the reflective call, and the catch
		// block sets the icon to null again.
		if ( null == contentPanel ) {
			setIcon(null);
		}
		
		Class[] args = new Class[0];
		
		try {
			// Looked up by reflection, so any component with a public no-argument getIcon() gives
			// the icon; a missing method or a non-Icon result clears it.
			Method m = contentPanel.getClass().getMethod("getIcon", args);
			
			Object result = m.invoke(contentPanel, null);
			if ( result instanceof Icon ) {
				setIcon((Icon)result);
			} else {
				setIcon(null);
			}
		} catch (Exception e) {
			setIcon(null);
		}
	}

	/**
	 * Sets the panel title.
	 * @param title Panel title.
	 */
	public void setTitle(String title) {
		panelTitleBar.setTitle(title != null ? title : "");
	}
	
	public Icon getIcon(){
		return panelTitleBar.getIcon();
	}
	public int getIconTextGap(){
		return panelTitleBar.getIconTextGap();
	}
	
	public void setIcon(Icon icon){
		panelTitleBar.setIcon(icon);
	}
	public void setIconTextGap(int iconTextGap) {
		panelTitleBar.setIconTextGap(iconTextGap);
	}

}
