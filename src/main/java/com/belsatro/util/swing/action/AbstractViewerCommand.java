package com.belsatro.util.swing.action;

import java.util.Collection;

/**
 * The AbstractViewerCommand can be used as an Extension to the Abstract
 * command, when no checkDeeply functionality is needed. On this Abstract
 * Command an other Method signature for doExecute() is build.
 * 
 * @see com.belsatro.util.swing.action.AbstractCommand
 */
public abstract class AbstractViewerCommand extends AbstractCommand {

    /**
     * Because this class extends the AbstractCommand, but didn't needs the
     * checkDeeply method, this methode simple returns true.
     * 
     */
    public final boolean checkDeeply(Collection args) {
	// The deep check always passes, so execute depends only on the subclass's checkQuickly.
	return true;
    }

    /**
     * 
     * @see AbstractCommand#checkQuickly(java.util.Collection)
     */
    public abstract boolean checkQuickly(Collection args);

    /**
     * @see com.belsatro.util.swing.action.AbstractCommand#doExecute(java.util.Collection)
     * 
     */
     public abstract void doExecute(Collection args);
}
