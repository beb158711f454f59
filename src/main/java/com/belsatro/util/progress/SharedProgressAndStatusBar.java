package com.belsatro.util.progress;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Floating around somewhere sits a small
 * progressbar and a short status line both in one component. This is the one.
 *
 */
public class SharedProgressAndStatusBar implements ProgressEventListener
{
	/**
	 * Static: every instance shares one panel and the last constructed bar replaces the others.
	 */
	private static JPanel pane = new JPanel();
	
	private JProgressBar bar = null;

	public SharedProgressAndStatusBar( ProgressSource source )
	{
		bar = new JProgressBar( source.getProgress().getModel() );
		pane.removeAll();
		pane.add( bar );
		pane.revalidate();
		ProgressManager.getInstance().addProgressEventListener( this, source,
																ProgressEvent.TYPE_ALL );
	}

	public static JPanel getRepresentation()
	{
		return pane;
	}

	public void progressChanged( ProgressEvent e )
	{
		// Any other status, including null-safe constants like finished or cancelled, unregisters
		// this listener.
		if( e.getStatus().equals( ProgressSource.STATUS_NEW ) == true || e.getStatus().equals( ProgressSource.STATUS_IN_PROGRESS ) == true )
		{
			pane.removeAll();
			pane.add( bar );
			pane.revalidate();
			pane.setToolTipText( e.getProgress().getNote() );
		}
		else
		{
			// Removal inside fireProgressEvent is safe: the manager walks a copy of its listeners.
			dispose();
		}
	}
	
	// disconnects from the progress manager and removes the bar from the panel
	private void dispose()
	{
		ProgressManager.getInstance().removeProgressEventListener( this );
		pane.setToolTipText( "" );
		if( bar!=null )
		{
			// Clears the whole shared panel, including a bar added by another instance.
			pane.removeAll();
		}
		pane.revalidate();
	}

	protected void finalize() throws Throwable
	{
		dispose();
		super.finalize();
	}
}
