package com.belsatro.util.progress;

/**
 * Implemented by classes from which a progress originates
 *
 */
public interface ProgressSource
{
	public static final String STATUS_NEW = "new";
	public static final String STATUS_IN_PROGRESS = "inProgress";
	public static final String STATUS_ABORTED = "aborted";
	public static final String STATUS_CANCELLED = "cancelled";
	/**
	 * Status values are compared with equals by listeners, so spelling must match exactly.
	 */
	public static final String STATUS_FINISHED = "finished";

	/**
	 * returns the name of this progress source
	 *
	 */
	public String getProgressSourceName();

	/**
	 * Returns this progress
	 *
	 */
	public Progress getProgress();

	/**
	 * To return whether the procedure can be cancelled
	 *
	 */
	public boolean canCancel();

	/**
	 * This will cancel the progress. Note that the action that is monitored by
	 * this  can refuse cancelling.
	 *
	 */
	public void cancel();

	/**
	 * Force the action to quit!
	 *
	 */
	public void abort();
}
