package com.belsatro.util.swing.action.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares that a given method (i.e. setter) in a command receives a value that is expected to be part of the argument
 * collection passed in to {@link InjectedCommand#execute(java.util.Collection)} or
 * {@link InjectedCommand#canExecute(java.util.Collection)}, resp. The target method's single argument can be any type
 * of collection (including scalars). For collections, the entire parameter list is scanned for matching types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(
{ ElementType.METHOD })
public @interface Argument
{
    /**
     * Set to <code>true</code> to allow for the argument to not being present. The command is still eligible for
     * execution, though. Defaults to <code>false</code>.
     */
    boolean optional() default false;

    /**
     * Set to <code>false</code> to disallow that more than element exists for this argument. This prevents ambiguities
     * in case of multiple elements of the given matching type. The command is not eligible for execution in this case.
     */
    boolean allowOtherMatches() default true;

    /** Allows you to explicitly specify which type matches this argument's type. */
    Class<? extends Object> match() default Argument.class;

    /**
     * Whether subclasses of the target setter argument's type are considered as well.
     */
    boolean matchSubclasses() default true;
}
