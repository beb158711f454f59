/*
 * Presents an asynchronous command as an ordinary command. In doExecute, the facade calls the
 * wrapped command's construct and passes the result straight to its finished method. The progress
 * source it supplies ignores listeners, cannot cancel, and always reports a finished status.
 */
package com.belsatro.util.swing.action;

import com.belsatro.util.progress.Progress;
import com.belsatro.util.progress.ProgressEventListener;
import com.belsatro.util.progress.ProgressSource;

import java.util.Collection;

public class SynchronousCommandFacade extends AbstractCommand {

	protected AbstractAsyncCommand asyncCommand = null;
	public SynchronousCommandFacade(AbstractAsyncCommand asyncCommand) {
		this.asyncCommand = asyncCommand;
	}

	/**
	 * Delegates to the wrapped command. A null wrapped command makes this check fail.
	 */
	public boolean checkQuickly(Collection args) {
		if (asyncCommand != null) {
			return asyncCommand.checkQuickly(args);
		}
		return false;
	}

	/**
	 * Returns true for any arguments without consulting the wrapped command.
	 */
	public boolean checkDeeply(Collection args) {
		return true;
	}

	public void doExecute(java.util.Collection args) {
		// With a null wrapped command, execution does nothing.
		if (asyncCommand != null) {
			// Construct runs first, and its return value becomes the second argument to finished.
			asyncCommand.finished(args, asyncCommand.construct(args, new ProgressSource() {
				public String getProgressSourceName() {
					return null;
				}

				public String getType() {
					return null;
				}

				public Progress getProgress() {
					return new Progress();
				}

				public void addProgressEventListener(ProgressEventListener listener) {
				}

				public void removeProgressEventListener(ProgressEventListener listener) {
				}

				public void fireProgressEvent(String message) {
				}

				public void cancel() {
				}

				public boolean canCancel() {
					return false;
				}

				public void abort() {
				}

				public String getStatus() {
					return "finished";
				}

				public void setStatus(String newStatus) {
				}

				public String getStatusDescription() {
					return "finished";
				}

			}));
		}
	}

}
