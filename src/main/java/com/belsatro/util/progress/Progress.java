package com.belsatro.util.progress;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.text.NumberFormat;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * The basic class for identifying progress (e.g. in a long running operation). Unless you're doing something
 * interesting this class will suffice.
 *
 * Here is some sample code, if you're the technically interested type:
 *
 *
 <blockquote><code><pre>
 public class ProgressExample implements ProgressSource
 {
	private static final Logger logger = LoggerFactory.getLogger( ProgressExample.class );

	private Progress m_vProgress = null;

	public ProgressExample()
	{
	 super();
	 init();
	}

	public void init()
	{
	 m_vProgress = new Progress( 0, 10, 0, "", false, (ProgressSource)this );
	}

	public String getProgressSourceName()
	{
	 return (this.getClass().toString());
	}

	public boolean canCancel()
	{
	 return false;
	}

	public com.belsatro.util.progress.Progress getProgress()
	{
	 return m_vProgress;
	}

	public void cancel()
	{
	 //do nothing
	}

	public void abort()
	{
	 //
	}

	public void runExample()
	{
	 m_vProgress.setNote( "runExample" );
	 for( int i = 0; i < m_vProgress.getMaximum(); i++ )
	 {
	  m_vProgress.setValue( i );
	  logger.debug( "i = "+ i );
	 }
	}

	public static void main( String[] args )
	{
	 new ProgressExample().runExample();
	}
 }
 </pre></code></blockquote>
 *
 */
public class Progress
{
    /**
     * The logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger( Progress.class );

    private boolean isCancelled = false;
    private int minimum = 0;
    private int maximum = 0;
    private int current = 0;
    private String note = null;
    private boolean determinate = false;
    private JProgressBar progressBar = null;
    private BoundedRangeModel rangeModel = null;
    private ProgressSource source;
    private String status = ""; // to avoid unecessary status changed events.

	/** standard constructor. 
	 */
	public Progress()
	{
	}

	/** Public constructor 
	 * @param min
	 * @param max
	 * @param currentAt
	 * @param note
	 * @param determinate
	 * @param owner
	 */
	public Progress( int min, int max, int currentAt,
		String note, boolean determinate,
		ProgressSource owner)
	{
		// The maximum is stored first, so that the minimum is checked against it and the value
		// against the new range.
		this.note = note;
		this.determinate = determinate;
		this.source = owner;
		maximum = max ;
		checkMinToSet( min );
		minimum = min ;
		checkCurrentToSet( currentAt );
		current = currentAt;
	}

	/**
	 * sets the min value.
	 */
	public void setMinimum( int i )
	{
		checkMinToSet( i );
		minimum = i;
		if( null!=rangeModel ) 
		    rangeModel.setMinimum( minimum );
	}

	protected void checkMinToSet( int possibleMin ) throws IllegalArgumentException
	{
		// Compared against the current maximum, so raising both bounds needs setMaximum first,
		// lowering both needs setMinimum first.
		if( possibleMin>maximum )
			throw new IllegalArgumentException("min value > max value.");
	}

	public void setMaximum( int i )
	{
		checkMaxToSet( i );
		maximum = i;
		logger.debug( "setMaximum() = "+ i );
		if( null!=rangeModel ) 
		    rangeModel.setMaximum( maximum );
	}

	protected void checkMaxToSet( int possibleMax ) throws IllegalArgumentException
	{
		if( possibleMax<minimum )
			throw new IllegalArgumentException( "max value < min value.");
	}

	public int getMinimum()
	{
		return minimum;
	}

	public int getMaximum()
	{
		logger.debug( "getMaximum() = "+ maximum );
		return maximum;
	}

	public int getValue()
	{
		return current;
	}

	/**
	 * @throws IllegalArgumentException if the progress is determinate and the value is out of range
	 */
	public void setValue( int i )
	{
		logger.debug( "setValue() = "+ i );
		checkCurrentToSet( i );
		// The value is stored before the bar string and event, so listeners reading getValue see
		// the new value.
		current = i;
		if( null!=rangeModel )
		    rangeModel.setValue( current );

		// this feels like swing code here - getting percentages ...
		NumberFormat f = NumberFormat.getPercentInstance();
		String percentOut = f.format( getPercentComplete() );
		logger.debug( "percentOut: " +percentOut );
		if( null!=progressBar )
			progressBar.setString( percentOut );

		// Reaching or passing the maximum sends no progress event; completion must be signalled
		// some other way.
		if(i < maximum)
		    ProgressManager.getInstance().fireProgressEvent( new ProgressEvent( source, ProgressEvent.TYPE_PROGRESS_CHANGED, ProgressSource.STATUS_IN_PROGRESS ));
	}
	

	public void setStatus(String status)
	{
	    // Identity comparison, and the field is never assigned, so only the exact "" instance is
	    // skipped and every other status fires an event.
	    if(this.status == status)
	        return; // nothing to do, eh?
	    
	    ProgressManager.getInstance().fireProgressEvent( new ProgressEvent( source, ProgressEvent.TYPE_STATUS_CHANGED, status ));
	}

	protected void checkCurrentToSet( int possibleCurrent ) throws IllegalArgumentException
	{
		// maximum+1 is accepted, so with range 0..10 a value of 11 passes. Indeterminate progress
		// takes any value.
		if( determinate && (possibleCurrent < minimum || possibleCurrent > (maximum+1)) )
		{
			throw new IllegalArgumentException(
				"current["+ possibleCurrent +"] < min value["+ minimum +"] or "
				+"current["+ possibleCurrent +"] > max value["+ maximum +"]." );
		}
	}
	
	/**
	 * returns 0 as a float if nothing was done ;)
	 * @return the completed fraction, or -1 if the range is empty
	 */
	public float getPercentComplete()
	{
		// Example: min 0, max 10, current 5 gives 0.5; equal bounds give -1, which setValue
		// formats as a negative percentage.
		float diff = maximum - minimum;
		float done = current - minimum;
		if( diff<=0 ) return -1;
		float result = done / diff;
		logger.debug( "getPercentComplete(): "+ result );
		return result;
	}

	/** Provides a one-line description of the activity in progress.
	 * @return
	 */
	public String getNote()
	{
		return note;
	}
	
	/** sets the note that describes the activity the ProgressSource
	 * whose task that is being done.
	 * @param note
	 */
	public void setNote( String note )
	{
		this.note = note;
		ProgressManager.getInstance()
						.fireProgressEvent( new ProgressEvent( source, ProgressEvent.TYPE_PROGRESS_CHANGED, ProgressSource.STATUS_IN_PROGRESS ));
	}

	public void setDeterminate( boolean determinate )
	{
		this.determinate = determinate;
	}

	public boolean isDeterminate()
	{
		return determinate;
	}

	public javax.swing.JProgressBar getProgressBar()
	{
	    if(null==progressBar) {
	        // The bar shares the model, so later setValue calls move it through rangeModel.
	        progressBar = new javax.swing.JProgressBar( getModel() );
	        progressBar.setStringPainted( true );
	        progressBar.setString("0%");
	    }
		return progressBar;
	}
	
	public BoundedRangeModel getModel() {
	    if(null==rangeModel)
		    rangeModel = new DefaultBoundedRangeModel( current, 0, minimum, maximum);
	    
	    return rangeModel;
	}
	
	public void setModel( BoundedRangeModel model ) {
	    BoundedRangeModel oldModel = rangeModel;
	    // A blank model is installed first so the setters below push into it rather than into the
	    // old one; on failure the old model is restored, but fields already changed stay changed.
	    rangeModel = new DefaultBoundedRangeModel();
	    
	    try {
			if(determinate) {
				// Maximum before minimum so a range above the current one passes checkMinToSet.
				setMaximum( model.getMaximum() );
				setMinimum( model.getMinimum() );
			}
			setValue( model.getValue() );
	    }
		catch( IllegalArgumentException x ) {
		    // the model is just borrowed to reuse 
		    // the JProgressBar somewhere.
		    // Plus, we're a Progress and as such the max value you can
		    // set is throttled ;->
		    rangeModel = oldModel;
		}
	    if( null!=progressBar ) 
	        progressBar.setModel( rangeModel );
	}
	
	/** FOR INTERNAL USE ONLY! so there!
	 * @param progressBar
	 */
	public void setProgressBar(JProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}
	
	public boolean isCancelled()
	{
	    return isCancelled;
	}
	
	public void setCancelled( boolean cancelled )
	{
	    isCancelled = cancelled;
	}
}
