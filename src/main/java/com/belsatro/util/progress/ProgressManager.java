package com.belsatro.util.progress;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Controlls/manages the events for the progress classes. To listen to
 * progress events, just implement ProgressEventListener and call
 * <blockquote><code><pre>
 * ProgressManager.getInstance().addProgressEventListener( lsn, source, type );
 * </pre></code></blockquote>
 *
*/
public class ProgressManager implements ProgressEventMulticaster
{
	private class ListenerContainer
	{
		ProgressEventListener listener = null;
		ProgressSource source = null;
		String typeOfProgressEvent = null;

		ListenerContainer( ProgressEventListener l, ProgressSource s, String t )
		{
			listener = l;
			source = s;
			typeOfProgressEvent = t;
		}
	}

	private Vector allListenerRelations = null;
	private static ProgressManager instance = null;

	private Map allSources = null;

	private ProgressManager()
	{
		// Maps the name of each source that has listeners registered here to that source.
		allSources = Collections.synchronizedMap( new Hashtable() );
		allListenerRelations = new Vector();
	}

	/**
	 * Clears the singleton so the next getInstance builds a fresh manager, dropping all
	 * registrations.
	 */
	public void finalize()
	{
		System.err.println( "finalizing..." );

		instance = null;
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
			System.err.println( "Darn. Problem finalizing." );
		}
	}

	public static ProgressManager getInstance()
	{
		// Unsynchronized lazy creation; two threads racing here can each get a different manager.
		if( null != instance )
		{
			return instance;
		}
		else
		{
			instance = new ProgressManager();
			return instance;
		}
	}

	public void progressChanged( ProgressEvent e )
	{
		fireProgressEvent( e );
	}

	/**
	 * This method will return the ProgressSource given by name or null if
	 * it is not registered. A source is registered while at least one listener
	 * is added for it.
	 *
	 */
	public ProgressSource getProgressSource( String name )
	{
		return (ProgressSource)allSources.get( name );
	}

	/**
	 * This registers the ProgressEventListener for the given ProgressSource
	 * and type of event
	 *
	 */
	public void addProgressEventListener( ProgressEventListener lsn, ProgressSource src,
										  String typeOfProgressEvent )
	{
		synchronized( allListenerRelations )
		{
			ListenerContainer container = new ListenerContainer( lsn, src, typeOfProgressEvent );
			allListenerRelations.add( container );
			if( null != src && null != src.getProgressSourceName() )
				allSources.put( src.getProgressSourceName(), src );
		}
	}

	/**
	 * This method will fire the event to all
	 * registered listeners if the types match.
	 *
	 */
	public void fireProgressEvent( ProgressEvent evt )
	{
		ProgressSource source = evt.getSource();
		String type = evt.getEventType();
		ListenerContainer thisContainer = null;

		// Walks a copy, because listeners may remove themselves (or others) during delivery; a
		// registration removed meanwhile is not called any more.
		Object[] relations = allListenerRelations.toArray();
		for( int i = 0; i <  relations.length; i++ )
		{
			thisContainer = (ListenerContainer)relations[ i ];
			if( !allListenerRelations.contains( thisContainer ) )
				continue;
			// if the listener listens for all types of this source
			if( thisContainer.typeOfProgressEvent == null && thisContainer.source == source )
			{
				thisContainer.listener.progressChanged( evt );
			}
			// or if the exact source type is specified
			else if( thisContainer.source == source &&
					 (thisContainer.typeOfProgressEvent.startsWith( type )
					  || thisContainer.typeOfProgressEvent.endsWith( type ) ) )
			{
				thisContainer.listener.progressChanged( evt );
			}
			// or if the listener listens for all sources of this type
			else if( thisContainer.source == null &&
					 (thisContainer.typeOfProgressEvent == null
					  || thisContainer.typeOfProgressEvent.endsWith( type )
					  || thisContainer.typeOfProgressEvent.startsWith( type ) ) )
			{
				thisContainer.listener.progressChanged( evt );
			}

		}
	}

	/**
	 * This method will remove all relations of the given progress event listener.
	 *
	 */
	public void removeProgressEventListener( ProgressEventListener lsn )
	{
		synchronized( allListenerRelations )
		{
			ListenerContainer thisContainer = null;
		
			for( int i = 0; i <  allListenerRelations.size(); i++ )
			{
				thisContainer = (ListenerContainer)allListenerRelations.get( i );
				if( thisContainer.listener == lsn )
				{
					allListenerRelations.remove( i );
					// Steps back after removal so the element shifted into slot i is checked too.
					i--;
					unregisterSourceWithoutListeners( thisContainer.source );
				}
			}
		}
	}

	/**
	 * Drops the source from the name map once no registration refers to it any more.
	 */
	private void unregisterSourceWithoutListeners( ProgressSource src )
	{
		if( null == src || null == src.getProgressSourceName() )
			return;
		for( int i = 0; i < allListenerRelations.size(); i++ )
		{
			if( ((ListenerContainer)allListenerRelations.get( i )).source == src )
				return;
		}
		if( allSources.get( src.getProgressSourceName() ) == src )
			allSources.remove( src.getProgressSourceName() );
	}
}
