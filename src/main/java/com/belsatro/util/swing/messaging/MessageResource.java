/*
 * Supplies message strings by key, filled with arguments, and lists keys.
 */
package com.belsatro.util.swing.messaging;

import java.util.Enumeration;

public interface MessageResource {
    public String getString(String key, Object[] arguments);
    public Enumeration getKeys();
}
