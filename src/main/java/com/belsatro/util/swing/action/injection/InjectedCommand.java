package com.belsatro.util.swing.action.injection;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.action.Command;

import java.util.Collection;

/**
 * Abstract base class for injection command implementations. All public methods marked with either {@link Parameter},
 * {@link Argument} or {@link AllArguments} are used to magically inject configuration parameters and any command
 * arguments provided via
 * {@link #execute(Collection)}/{@link #canExecute(Collection)}/{@link #isSelected(Collection)}.
 * <p>
 * Please note that the default implementation of {@link #canExecute(Collection)} and {@link #isSelected(Collection)}
 * return '<code>false</code>' if an argument is missing. This behavior cannot be changed.
 */
public abstract class InjectedCommand implements Command
{
    private static final Logger logger = LoggerFactory.getLogger(InjectedCommand.class);

    /**
     * Runs as a field initializer, so the runtime subclass is scanned once for each command
     * instance before the subclass constructor body runs.
     */
    private final ArgumentInjector injector = new ArgumentInjector(getClass());

    private String key;

    /**
     * Returns <code>true</code> iff all required arguments in the parameter list are present.
     * 
     * @param args
     *            The arguments provided to this command. Do not modify!
     * 
     * @return <code>true</code> if {@link #canExecute()} returns true and all required arguments are present
     */
    @Override
    public final boolean canExecute(Collection<Object> args)
    {
        // inject the active objects into our setter arguments
        try
        {
            // On failure every setter is reset, so no partial values from this argument set are
            // left behind for later calls.
            if(!injector.inject(this, args))
            {
                injector.reset(this);
                return false;
            }
        }
        catch(RuntimeException e)
        {
            // Runtime exceptions pass through unchanged; only checked reflection exceptions are
            // wrapped.
            throw e;
        }
        catch(Exception e)
        {
            throw new RuntimeException("Caught exception injecting arguments into command", e);
        }
        return canExecute();
    }

    /**
     * This is just a hook to provide a nicer API -- the declarative option to implement this is to use
     * {@link Parameter} annotations on the setters. By default, this method returns '<code>true</code>'
     * 
     * @return <code>true</code>
     */
    protected boolean canExecute()
    {
        return true;
    }

    @Override
    public final void execute(Collection<Object> args)
    {
        try
        {
            // canExecute(args) performs the injection, so execute() runs with the setters already
            // populated.
            if(!canExecute(args))
                return;

            execute();
        }
        catch(final Exception e)
        {
            // Any failure, including injection errors rethrown by canExecute, is logged and
            // swallowed, so execute itself never throws.
            if(logger.isErrorEnabled())
                logger.error("Problems executing " + getClass() + ".", e);
        }
    }

    /**
     * Executes this command. The {@link #canExecute(Collection)} method is guaranteed to have been called at least once
     * prior to this call.
     */
    protected abstract void execute();

    @Override
    public final boolean isSelected(Collection<Object> args)
    {
        // inject the active objects into our setter arguments
        try
        {
            if(!injector.inject(this, args))
            {
                injector.reset(this);
                return false;
            }
        }
        catch(Exception e)
        {
            // Unlike canExecute, injection errors here are logged and reported as "not selected"
            // instead of being thrown.
            if(logger.isErrorEnabled())
                logger.error("Problems occur while injecting dependencies into " + getClass() + ".", e);

            return false;
        }
        return isSelected();
    }

    /**
     * Tells wether this command returns its internal state as selected or not (<code>null</code> state is not allowed
     * here). Defaults to <code>false</code> per {@link Command#isSelected(Collection)}.
     * 
     * @return <code>true</code> iff this command is selected.
     */
    protected boolean isSelected()
    {
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    protected String getKey()
    {
        return this.key;
    }
}
