/*
 * Makes a toggle button that opens a context menu from the factory, by menu name and context,
 * below itself, or above when it would run past the screen bottom. Its icon goes into a leading
 * label, followed by a drawn arrow label in a horizontal box; on hover a divider line is drawn
 * between them.
 */
package com.belsatro.util.swing.action;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PopupMenuButton extends NonUglyActionJToggleButton
{
	
	private static final long serialVersionUID = -3863518079292726142L;

	private JLabel dummyLabel;
	
	public PopupMenuButton(final Context context, final MenuComponentFactory mcf,
			final String menuName)
	{
		super( new AbstractAction(){
			public void actionPerformed(ActionEvent evt)
			{
				showPopup( mcf, context, menuName, evt );
			}
		} );
		
		setContentAreaFilled( false );
		this.setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		super.setIcon( null );
		// The overridden setIcon may run from the superclass constructor before this body, so the
		// label is created on first need in either place.
		if (null == dummyLabel )
			dummyLabel = new JLabel ();
		add( dummyLabel );
		
		// small arrow indicating the popup menu
		add( new JLabel (new Icon(){

			public void paintIcon( Component c, Graphics g, int x, int y )
			{
				g.setColor( c.getForeground() );
				
				g.translate( x + 3, y );
				
				g.fillPolygon( new int[]{0, 5, 2, 0}, new int[]{0, 0, 3, 0}, 4 );				
			}

			public int getIconWidth()
			{
				return 11;
			}

			public int getIconHeight()
			{
				return 4;
			}} ) );
			
		setIcon( getIcon() );
		setText( null );
	}

	public void setIcon( Icon iconResource )
	{
		if (null == dummyLabel )
			dummyLabel = new JLabel ();
		dummyLabel.setIcon( iconResource );
	}
	
	protected void paintBorder(Graphics g)
	{
		super.paintBorder( g );
		if( getModel().isRollover() )
		{
			int h = getHeight();
			// The divider sits at the icon label's right edge, where the arrow label begins.
			int p = dummyLabel.getWidth();
			g.setColor( getBackground().darker() );
			g.drawLine( p, 0, p, h );
			
			g.setColor( getBackground().brighter() );
			g.drawLine( p + 1, 0, p + 1, h - 2);
		}
	}

	protected static void showPopup( final MenuComponentFactory mcf,
			final Context context, final String menuName, final ActionEvent evt )
	{
		
		final JComponent source = (JComponent) evt.getSource();

        final JPopupMenu m = mcf.getContextMenu( menuName, context );
		Dimension sourceSize = source.getSize();
		// A popup not shown yet has no size, so its preferred size is measured.
		Dimension menuSize = m.getPreferredSize();
		// E.g. top 700, height 20, menu 200, screen 768: 920 exceeds 768, so fy is max(0, 500)
		// minus 700 = -200 and the menu ends at the button's top; max keeps the menu from starting
		// above screen row 0.
		int sbase = source.getLocationOnScreen().y;
		// show the menu above the source if it doesn't fit below
		int fy = sbase + sourceSize.height + menuSize.height > Toolkit.getDefaultToolkit().getScreenSize().height ?
					Math.max(0, sbase - menuSize.height) - sbase	:	sourceSize.height;
		m.show( source, 0, fy);
	}
}
