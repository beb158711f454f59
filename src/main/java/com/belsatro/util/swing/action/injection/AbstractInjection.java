package com.belsatro.util.swing.action.injection;

/**
 * Base of the argument and parameter injections; holds the setter handle that every injection
 * writes through.
 */
abstract class AbstractInjection
{
    /** The injector to use for injection. */
    protected final Injector injector;

    /**
     * Creates a new injection with the given injector.
     * 
     * @param injector
     *            The injector to use for injection. Must not be <code>null</code>.
     */
    public AbstractInjection(final Injector injector)
    {
        this.injector = injector;
    }
}
