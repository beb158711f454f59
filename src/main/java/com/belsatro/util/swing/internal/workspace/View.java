package com.belsatro.util.swing.internal.workspace;

/**
 * A view presents a specific content.
 * 
 */
public interface View {

  /**
   * The identifier is fixed for the lifetime of the view.
   */
  public ViewID getID();

  public void setTitle(String title);

  public String getTitle();

  /**
   * Closing may store the view's state before the view goes away.
   */
  public void close();

  public void focus();

}
