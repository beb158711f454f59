package com.belsatro.util.swing.action;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A JMenuItem whose icons can be hidden
 */
public class IconJMenuItem extends JMenuItem implements GraphicsConfigurationValidateable
{
	private static final long serialVersionUID = -7052991331942810530L;
	
	/**
	 * @see GraphicsConfigurationValidateable#isValidateGraphicsConfigurationEnabled()
	 */
	protected boolean isValidateGraphicsConfigurationEnabled;
	
	/**
	 * whether we show the icon
	 */
	protected boolean showIcon = true;
	
  /**
   * @param a
   * @param showIcon whether to show the Icon or not
   */
  public IconJMenuItem (Action a, boolean showIcon)
  {
    // super(a) runs configurePropertiesFromAction before field initializers, so during it showIcon
    // is still false and the icon getters return null.
    super (a);
    this.showIcon = showIcon;
  }
  
	/**
	 * @see javax.swing.JMenuItem#configurePropertiesFromAction(javax.swing.Action)
	 */
	protected void configurePropertiesFromAction(Action action)
	{
		super.configurePropertiesFromAction(action);
		KeyStroke k= (action==null) ? null : 
								 (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
		// Passing null when the action has no accelerator clears one left by a previously
		// configured action.
		setAccelerator( k == null ? null : k );
		
		Object multiscreenProperty = (action==null) ? null : action.getValue("MultiScreenAbility");
		// Only a String equal to "true", in any case, enables the check. A Boolean TRUE or any
		// other value disables it, and the flag is re-evaluated each time an action is configured.
		this.setValidateGraphicsConfigurationEnabled(multiscreenProperty != null && multiscreenProperty instanceof String && "true".equalsIgnoreCase((String)multiscreenProperty));
	}
	
	public Icon getDisabledIcon()
	{
	  // Every icon state returns the normal icon, so the item looks the same when disabled,
	  // pressed, rolled over or selected. Hiding the icon gives null for all of them.
	  return showIcon ? super.getIcon() : null;
	}
	
	/**
	 * If this flag is enabled the method returns a valid graphical configuration
	 * based on the item's screen location.
	 * 
	 * @return Gets a valid graphics configuration of current screen if the 
	 * isValidateGraphicsConfigurationEnabled flag is enabled and the item is showing
	 * 
	 * @see #setValidateGraphicsConfigurationEnabled(boolean)
	 */
	public GraphicsConfiguration getGraphicsConfiguration()
	{
		return isValidateGraphicsConfigurationEnabled && isShowing() ? getValidGraphicConfiguration() : super.getGraphicsConfiguration();		
	}
	
	public Icon getIcon()
	{
	  return showIcon ? super.getIcon() : null;
	}
	
	public Icon getPressedIcon()
	{
	  return showIcon ? super.getIcon() : null;	  
	}
	
	public Icon getRolloverIcon()
	{
	  return showIcon ? super.getIcon() : null;
	}
	
	public Icon getSelectedIcon()
	{
	  return showIcon ? super.getIcon() : null;
	}
	
	/**
	 * Gives a valid graphical configuration based
	 * on the JMenuItem's screen location.
	 * 
	 * @return a valid graphical configuration
	 */
	private GraphicsConfiguration getValidGraphicConfiguration() 
	{
		// Called only while the item is showing on screen; otherwise getLocationOnScreen throws
		// IllegalComponentStateException.
		final Point p = getLocationOnScreen();
		final GraphicsDevice[] allScreens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices(); 
		for(int i = 0; i < allScreens.length; ++ i ) {
			GraphicsDevice graphicsDevice = allScreens[i];
			GraphicsConfiguration config = graphicsDevice.getDefaultConfiguration();
			Rectangle bounds = config.getBounds();
			// Picks the first screen whose bounds contain the item's top-left corner; if none
			// does, the default screen is used.
			if( bounds != null && bounds.contains(p) ) {
				return config;
			}
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}
	
	/**
	 * If this flag is enabled a valid graphical configuration should
	 * be returned by the getGraphicsConfiguration() method.
	 * 
	 * @return true if the {@link java.awt.Component#getGraphicsConfiguration()} 
	 * implementation should return a valid one, false otherwise
	 */
	public boolean isValidateGraphicsConfigurationEnabled() {
		return isValidateGraphicsConfigurationEnabled;
	}
	
	/**
	 * Sets whether the graphical configuration should be validated or not
	 * this should be enabled if this JComponent is drawn on other screens than the primary one, 
	 * i.e. over the Desktop spanning more then one screen
	 * 
	 * @param isValidateGraphicsConfigurationEnabled
	 */
	public void setValidateGraphicsConfigurationEnabled(
			boolean isValidateGraphicsConfigurationEnabled) {
		this.isValidateGraphicsConfigurationEnabled = isValidateGraphicsConfigurationEnabled;
	}
}
