/*
 * Extends CommandFactory with a method that returns the factory's name.
 */
package com.belsatro.util.swing.action;

public interface NamedCommandFactory extends CommandFactory {

	public String getFactoryName();

}
