package com.belsatro.util.base;

/**
 * Something that holds resources until it is disposed.
 */
public interface Disposable {

  /**
   * Releases the held resources; the object is not used afterwards.
   */
  void dispose();
}
