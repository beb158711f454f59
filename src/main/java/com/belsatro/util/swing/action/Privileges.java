/*
 * Answers three separate yes-or-no questions about a privilege string: whether it is visible,
 * enabled, and executable.
 */
package com.belsatro.util.swing.action;

public interface Privileges {
    public abstract boolean isVisible(String privilege);

    public abstract boolean isEnabled(String privilege);

    public abstract boolean isExecutable(String privilege);
}
