package com.belsatro.util.progress;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows the note and a progress bar of a progress source in its own dialog.
 */
public class ProgressAndStatusBar extends JPanel implements ProgressEventListener
{
    private JLabel noteLabel;
	private JDialog dialog;

    public ProgressAndStatusBar( ProgressSource source )
    {
        JPanel pane = new JPanel( new GridBagLayout() );
        // The note is read once here; later changes arrive through progressChanged.
        noteLabel = new JLabel( source.getProgress().getNote() );
        JPanel progressPane = new JPanel();
        progressPane.add( new JProgressBar( source.getProgress().getModel() ) );
        
        GridBagConstraints c = new GridBagConstraints();
        // add the notelabel
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        pane.add( noteLabel, c );
        
        // add the progress bar
        c.gridx = 2;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        pane.add( progressPane, c );
        
        add( pane );
        
	    // Registers for both event types of this source; a closing status removes it again.
	    ProgressManager.getInstance()
	                   .addProgressEventListener( this, source, ProgressEvent.TYPE_ALL );
	    
		dialog = new JDialog();
		dialog.setContentPane( this );
		dialog.pack();
		// The dialog is shown from the constructor, so creating this panel opens a window.
		dialog.setVisible( true );
    }
    
    public void progressChanged( ProgressEvent e )
    {
        noteLabel.setText( e.getProgress().getNote() );
        // Clears the note and closes the dialog when the source finishes (or is aborted or
        // cancelled), overriding the text set just above. getStatus must not be null.
        if( e.getStatus().equals( ProgressSource.STATUS_FINISHED )
            || e.getStatus().equals( ProgressSource.STATUS_ABORTED )
            || e.getStatus().equals( ProgressSource.STATUS_CANCELLED ) )
        {
        	noteLabel.setText( "" );
        	ProgressManager.getInstance().removeProgressEventListener( this );
        	dialog.dispose();
        }
    }
}
