package com.belsatro.util.swing.menu;

import com.belsatro.util.swing.action.Context;

import java.util.EventObject;

/**
 * holds the context of a menu contribution
 * 
 */
public interface ContributionContext
{
  /**
   * Values returned by getMenuType, telling a contributor whether it is filling the main menu, a
   * toolbar, a context menu or a context toolbar.
   */
  public final static String TYPE_MAIN_MENU = "MainMenu";
  public final static String TYPE_TOOLBAR = "Toolbar";
  public final static String TYPE_CONTEXT_MENU = "ContextMenu";
  public final static String TYPE_CONTEXT_TOOLBAR = "ContextToolbar";
  
  /**
   * returns the event
   * 
   * @return the event
   */
  public EventObject getEvent();
  

  /**
   * get the context for the contributer
   * @return the context
   */
  public Context getContext();


  /**
   * returns the menu type
   * @return a string defining the context type this action is being installed: {@link #TYPE_MAIN_MENU}, {@link #TYPE_TOOLBAR}, {@link #TYPE_CONTEXT_MENU} or {@link #TYPE_CONTEXT_TOOLBAR}
   */
  public String getMenuType();

}
