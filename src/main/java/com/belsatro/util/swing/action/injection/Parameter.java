package com.belsatro.util.swing.action.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells that a given method (i.e. boolean setter) points to a configuration parameter for the enclosing command.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(
{ ElementType.METHOD })
@Inherited
public @interface Parameter
{
    /**
     * The name of the parameter to use for injection. If this string is non-empty, it is used to identify the actual
     * argument.
     */
    String name() default "";

    /**
     * Tells that this parameter is optional. If this value is <code>false</code> and no value is provided to a command,
     * an exception is thrown. Otherwise, the java default value is used or the call is just ignored (depending on the
     * way of implementation). Defaults to <code>false</code>.
     */
    boolean optional() default false;
}
