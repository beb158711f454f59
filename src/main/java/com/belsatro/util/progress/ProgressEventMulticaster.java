/*
 * Registers listeners by source and event type and delivers fired events to them; ProgressManager
 * forwards events it receives as a listener.
 */
package com.belsatro.util.progress;

/**
 * A Multicaster Interface.
 *
 */
public interface ProgressEventMulticaster extends ProgressEventListener
{
	public void addProgressEventListener( ProgressEventListener lsn, ProgressSource src,
										  String typeOfProgressEvent );
	public void removeProgressEventListener( ProgressEventListener lsn );
	public void fireProgressEvent( ProgressEvent evt );
}
