/*
 * Tracks operations that have started but not yet finished, in separate registries looked up by
 * key. getInstance creates the registry for a key on the first request and returns that same
 * instance afterwards.
 */
package com.belsatro.util.swing;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A helper class, that keeps track of pending operations.
 * Operations are refered to as Objects.<br>
 * The returned Instances are completely independent.
 * 
 */
public class PendingOperations {

  private static Hashtable<Object, Object> instances = new Hashtable<Object, Object>();
  
  private final Vector<Object> pendingOperations;

  private PendingOperations() {
    pendingOperations = new Vector<Object>();
  }

  public static PendingOperations getInstance(Object key) {
    if (!instances.containsKey(key)) {
      instances.put(key, new PendingOperations());
    }
    
    return (PendingOperations) instances.get(key);
  }

  public void started(Object operation) {
    pendingOperations.addElement(operation);
  }
  
  /**
   * removeElement drops only the first equal entry, so an operation started twice stays pending
   * until it has finished twice.
   */
  public void finished(Object operation) {
    pendingOperations.removeElement(operation);
  }
  
  public boolean isPending(Object operation) {
    return pendingOperations.contains(operation);
  }
  
  public boolean isPending() {
    return pendingOperations.size() > 0;
  }
  
 
  public Vector<Object> getPendingOperations() {
    return new Vector<Object>(pendingOperations);
  }
}
