package com.belsatro.util.swing;

import java.lang.reflect.InvocationTargetException;

/**
 * Base class which performs its work on the event dispatch thread.
 */
public abstract class SwingWorkerAdapter implements Runnable {

	/**
	 * Constructor.
	 */
	protected SwingWorkerAdapter() {
		super();
	}

	/**
	 * Do the job, now!
	 */
	protected abstract void performWork();

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (TGASwingUtil.isEventDispatchThread()) {
			performWork();
		} else {
			// Off the EDT, run() returns at once. The queued call re-enters run() on the EDT and
			// takes the branch above.
			TGASwingUtil.invokeLater(this);
		}
	}

	/**
	 * Run immediately if in EDT, otherwise run on the EDT and wait until the work is done.
	 */
	public void runNow() throws InterruptedException, InvocationTargetException {
		// On the EDT the work runs inline instead of being queued.
		if (TGASwingUtil.isEventDispatchThread()) {
			performWork();
		} else {
			TGASwingUtil.invokeAndWait(this);
		}
	}
}
