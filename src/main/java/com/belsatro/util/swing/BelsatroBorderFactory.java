package com.belsatro.util.swing;

import java.awt.Image;

import javax.swing.border.Border;

/**
 * A factory for special borders.
 * 
 */
public class BelsatroBorderFactory
{
  /**
   * This class is not meant to be instantiated; use its static methods.
   */
  private BelsatroBorderFactory() { }
  
  /**
   * create a border with a image inside
   * @param title title for the border
   * @param titleImage image to display in this border
   * @return a image titled border
   **/
  public static Border createImageTitledBorder(String title, Image titleImage)
  {
    return new ImageTitledBorder(title, titleImage);
  }
  
  public static Border createProdInfoBorder()
  {
    return new com.belsatro.util.swing.ProdInfoBorder();
  }
}
