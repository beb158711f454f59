package com.belsatro.util.swing.action;

/**
 * Multi Screen Enabled components do have a flag which should be set 
 * before being rendered. If this flag is enabled a valid graphics config 
 * should be returned by the getGraphicsConfiguration(). Those components
 * are for example: JMenuItems which popus or JToolTips.
 * 
 */
public interface GraphicsConfigurationValidateable
{
	/**
	 * If this flag is enabled a valid graphical configuration should
	 * be returned by the getGraphicsConfiguration() method.
	 * 
	 * @return true if the {@link java.awt.Component#getGraphicsConfiguration()} 
	 * implementation should return a valid one, false otherwise
	 */
	public boolean isValidateGraphicsConfigurationEnabled();
	
	/**
	 * Sets whether the graphical configuration should be validated or not
	 * @param isValidate
	 */
	public void setValidateGraphicsConfigurationEnabled( boolean isValidate );
}
