/*
 * Declares a memberless marker annotation for methods and constructors, kept at run time so
 * reflection can find it; in EffectContainer it tags the constructors and the overridden Swing
 * methods.
 */
package com.belsatro.util.swing.edt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value =
{ ElementType.METHOD, ElementType.CONSTRUCTOR })
@Inherited
public @interface CallOnEDT
{

}
