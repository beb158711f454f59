package com.belsatro.util.swing.action;

import com.belsatro.util.swing.SlickBevelBorder;
import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.edt.CallOnEDT;
import com.belsatro.util.swing.edt.CallableOffEDT;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Toolbar toggle button whose font, border and rollover behaviour are fixed when it is built:
 * later setBorder calls are ignored and rollover cannot be turned off.
 */
public class NonUglyActionJToggleButton extends JToggleButton implements GraphicsConfigurationValidateable 
{
	private static final long serialVersionUID = -8231016061597926147L;
	
	/**
	 * settings for some borders
	 */
	public static final int WITHOUT_BORDER = 0;
	public static final int WITH_BORDER = 1;
	public static final int TOOLBAR_MAINOFFICE = 3;
	public static final int TOOLBAR_APPLICATION = 4;

	// the global Times font
	private static Font timesFont = new Font( "Times-Roman", Font.PLAIN, 10 );

	// a simple default bevel border for normal use
	private static Border defaultButtonBorder = new SlickBevelBorder(SlickBevelBorder.AUTO_SELECT);

	// our default rollover listener
	private static class RolloverListener extends MouseAdapter
	{
		/**
		 * Rollover is only marked while rollover is enabled; a press that left the button and came
		 * back is re-armed, so releasing inside still fires the action.
		 */
		public void mouseEntered( MouseEvent e )
		{
			AbstractButton button = (AbstractButton)e.getSource();
			ButtonModel model = button.getModel();
			if ( button.isRolloverEnabled() )
				model.setRollover( true );
			if ( model.isPressed() )
				model.setArmed( true );
		}

		public void mouseExited( MouseEvent e )
		{
			AbstractButton button = (AbstractButton)e.getSource();
			ButtonModel model = button.getModel();
			if ( button.isRolloverEnabled() )
				model.setRollover( false );
			// Disarmed on every exit, whether or not rollover is enabled, so releasing outside the
			// button does not fire the action.
			model.setArmed( false );
		}

	}

	// the global RolloverListener
	private static RolloverListener rolloverListener = new RolloverListener();

	/**
	 * Whether the {@linkplain java.awt.Component#getGraphicsConfiguration()} should be validated
	 */
	protected boolean isValidateGraphicsConfigurationEnabled = false;
	
	/**
	 * Creates a new button configured so that it is without an disturbing border.
	 * 
	 * @param a
	 *            the {@link Action} to use
	 */
	@CallOnEDT
	public NonUglyActionJToggleButton( Action a )
	{
		// Uses the TOOLBAR_APPLICATION border style.
		this(a, TOOLBAR_APPLICATION);
	}

	/**
	 * Creates a new button configured so that it is without an disturbing
	 * border.
	 * 
	 * @param a
	 *            the {@link Action} to use
	 * @param borderStyle
	 *            the style of the painted border
	 */
	@CallOnEDT
	public NonUglyActionJToggleButton( Action a, int borderStyle )
	{
		TGASwingUtil.ensureEventDispatchThread();
		// A plain DefaultButtonModel replaces the toggle model, so a click does not flip the
		// selected state by itself.
		setModel( new DefaultButtonModel() );
		setAction( a );
		// When the action supplies an icon, its text is dropped so only the icon shows.
		if (getIcon()!=null)
			setText( "" );
		// init installs the look and feel; the border it tries to set is ignored by setBorder
		// below, and initialize then installs the real one.
		init( getText(), getIcon() );
		initialize( borderStyle );
		setFocusable( false );
	}

	/**
	 * Initializes the Button - called from the constructor.
	 * 
	 * @param borderStyle
	 *            the style of the painted border
	 */
	@CallOnEDT
	public void initialize( int borderStyle )
	{
		TGASwingUtil.ensureEventDispatchThread();
		setFont( timesFont );
		setFocusPainted( false );
		// Only values of 0 or less turn border painting off; WITH_BORDER and both toolbar styles
		// paint it.
		if ( borderStyle > 0 )
			setBorderPainted( true );
		else
			setBorderPainted( false );
		setMargin( new Insets( -1, -1, -1, -1 ) );
		setRolloverEnabled( true );
		// Styles other than the two toolbar ones, WITHOUT_BORDER included, share the one static
		// bevel border instance.
		Border normalBorder = defaultButtonBorder;
		if ( borderStyle == TOOLBAR_APPLICATION )
			normalBorder = new SlickBevelBorder(SlickBevelBorder.AUTO_ROLLOVER | SlickBevelBorder.AUTO_SELECT );
		if ( borderStyle == TOOLBAR_MAINOFFICE )
			normalBorder = new EtchedBorder();
		// Must go through super, because this class's setBorder ignores every call.
		super.setBorder( normalBorder );
		setContentAreaFilled( false );
		// All buttons share the same static listener instance; it only reads state from the event
		// source.
		addMouseListener( rolloverListener );
	}

	/**
	 * Ignores all border changes, including those from look-and-feel installs, so the border
	 * chosen in initialize stays.
	 */
	@CallOnEDT
	public void setBorder(Border b) {
		// nothing to do
	}
	
	// we won't change the state of the border painting so basicly:
	// rollover is always active !!
	@CallOnEDT
	public void setRolloverEnabled( boolean b )
	{
		TGASwingUtil.ensureEventDispatchThread();
		// The argument is ignored; rollover always stays enabled.
		super.setRolloverEnabled( true );
	}
	
	/**
	 * @see AbstractButton#configurePropertiesFromAction(Action)
	 */
	protected void configurePropertiesFromAction(Action a) 
	{
		super.configurePropertiesFromAction( a );
		// Enabled only for a String value that Boolean.valueOf reads as true ("true" in any case);
		// a Boolean value, or no action, leaves it off.
		Object multiScreenAbility = a != null ? a.getValue( "MultiScreenAbility" ) : null;
		setValidateGraphicsConfigurationEnabled( multiScreenAbility != null && multiScreenAbility instanceof String 
												&& Boolean.valueOf( ( String ) multiScreenAbility ).booleanValue() );
	}
	
	@CallOnEDT
	public GraphicsConfiguration getGraphicsConfiguration() {
		TGASwingUtil.ensureEventDispatchThread();
		// When enabled and showing, the configuration comes from the screen under the button's
		// top-left corner, not the one it was created on.
		return isValidateGraphicsConfigurationEnabled && isShowing() ? getValidGraphicConfiguration() : super.getGraphicsConfiguration();		
	}

	private GraphicsConfiguration getValidGraphicConfiguration()
	{
		// Called only while the button is showing; getLocationOnScreen throws otherwise.
		Point location = getLocationOnScreen();			
		GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for( GraphicsDevice device : screenDevices )
		{
			GraphicsConfiguration deviceDefaultConfiguration = device.getDefaultConfiguration();
			Rectangle screenRectangle = deviceDefaultConfiguration.getBounds();
			// The first screen whose bounds contain the corner wins; a point on no screen falls
			// back to the default screen.
			if( screenRectangle != null && screenRectangle.contains( location ) )
				return deviceDefaultConfiguration;
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}
	
	@CallOnEDT
	public boolean isValidateGraphicsConfigurationEnabled()
	{
		TGASwingUtil.ensureEventDispatchThread();
		return this.isValidateGraphicsConfigurationEnabled;
	}
		
	@CallOnEDT
	public void setValidateGraphicsConfigurationEnabled( boolean isValidateGraphicsConfigurationEnabled )
	{
		TGASwingUtil.ensureEventDispatchThread();
		this.isValidateGraphicsConfigurationEnabled = isValidateGraphicsConfigurationEnabled;
	}
	
	@CallableOffEDT
	public AccessibleContext getAccessibleContext()
	{
		// Built once and reused, so the action's accessible name and description are read only on
		// first request.
		if(accessibleContext == null)
			this.accessibleContext = new AccessibleNonUglyActionJToggleButton();
		return this.accessibleContext;
	}
	

	protected class AccessibleNonUglyActionJToggleButton extends AccessibleJToggleButton
	{
		private static final long serialVersionUID = 1L;
		
		public AccessibleNonUglyActionJToggleButton()
		{
			super();
			Action action = NonUglyActionJToggleButton.this.getAction();
			if( action != null )
			{
				Object accessibleDescription = action.getValue( "AccessibleDescription" );
				if( accessibleDescription != null )
					setAccessibleDescription( accessibleDescription.toString() );
				Object accessibleName = action.getValue( "AccessibleName" );
				if( accessibleName != null )
					setAccessibleName( accessibleName.toString() );
			}
		}
		
		@Override
		public String getAccessibleActionDescription( int i ) 
		{ 
			// Only action index 0 uses the accessible name; other indices, or a null name, fall
			// back to the superclass text.
			if( i==0 )
			{
				String accessibleName = getAccessibleName();
				if( accessibleName != null )
					return accessibleName;
			}
			return super.getAccessibleActionDescription(i); 
		}

	}

}
