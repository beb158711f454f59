/*
 * Extends ActionFactory with a method that returns the factory's name.
 */
package com.belsatro.util.swing.action;

public interface NamedActionFactory extends ActionFactory {

	public String getFactoryName();

}
