package com.belsatro.util.swing.action.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;

/**
 * Declares that a given method (i.e. setter) in a command should receive the entire argument collection passed in to
 * {@link InjectedCommand#execute(java.util.Collection)} or
 * {@link InjectedCommand#canExecute(java.util.Collection)}, resp. Like {@link Argument}, this annotation has an
 * <code>optional</code> attribute that causes the invocation to be skipped if no value is provided, as well as a
 * <code>match</code> attribute that lets you specify which type of collection matches the target.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(
{ ElementType.METHOD })
public @interface AllArguments
{
    /** Set to <code>true</code> to allow for the collection to be <code>null</code>. */
    boolean optional() default false;

    /**
     * Allows you to specifiy the exact type that matches the target method signature. This is useful when you're
     * dealing with a super type of the target method signature.
     */
    Class<? extends Collection> match() default Collection.class;
}
