/*
 * Carries the source, an event type and a status from Progress to ProgressManager, which matches
 * the type against each registration. The status is the source's new state, not the type.
 */
package com.belsatro.util.progress;

/**
 * Event for progress
 */

public class ProgressEvent
{

	public static final String TYPE_PROGRESS_CHANGED = "progressChanged";
	public static final String TYPE_STATUS_CHANGED = "statusChanged";
	/**
	 * Joins both types so that ProgressManager's startsWith and endsWith matching accepts either
	 * one.
	 */
	public static final String TYPE_ALL = "progressChanged|statusChanged";

	protected ProgressSource source = null;
	protected String eventType = "";
	protected String status = "";

	public ProgressEvent(ProgressSource source, String eventType, String status)
	{
		this.source = source;
		this.eventType = eventType;
		this.status = status; 
	}

	public Progress getProgress()
	{
		return source.getProgress();
	}

	public ProgressSource getSource()
	{
		return source;
	}

	public String getEventType()
	{
		return eventType;
	}

	public void setEventType(String eventTypeToSet)
	{
		// Compares by reference, so only these constants change the type; null or any other
		// instance is ignored.
		if( eventTypeToSet == TYPE_PROGRESS_CHANGED || eventTypeToSet == TYPE_STATUS_CHANGED )
		{
			this.eventType = eventTypeToSet;
		}
	}

	/**
	 * get the current status
	 * @return
	 */
	public String getStatus()
	{
		return status;
	}
}
