/*
 * Wraps one child component, placed at the top of a border layout, and paints an etched rectangle
 * around it with an image and a title string in a cleared gap along the top edge. setImage loads
 * the image synchronously through a media tracker and records its width and height. getInsets and
 * paint both read those sizes, so the top inset grows to the taller of the font line and the
 * image. paint draws the frame first and then calls the superclass paint, so the child is drawn
 * over it.
 */
package com.belsatro.util.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A component that wraps another component and paints a titled frame with an image around it.
 */
public class ImageTitledComponent extends JComponent
{  
  String title;
  Image myImage;
  /**
   * These stay at -1 until a non-null image has been loaded. With no image, the cleared label gap
   * is one pixel narrower and the title starts at x 15.
   */
  int imgWidth = -1;
  int imgHeight = -1;
  
  public ImageTitledComponent(JComponent c, String title, Image img)
  {
    this.title = title;
    this.setLayout(new java.awt.BorderLayout());
    this.add(c, BorderLayout.NORTH);
    this.setImage(img);
    
    this.setFont(UIManager.getFont("Label.font"));
    this.setForeground(UIManager.getColor("Label.foreground"));
  }
  
  public ImageTitledComponent(JComponent c, String title, Color titleColor, Image img)
  {
    this.title = title;
    this.setLayout(new java.awt.BorderLayout());
    this.add(c, BorderLayout.NORTH);
    this.setForeground(titleColor);
    this.setImage(img);
    
    this.setFont(UIManager.getFont("Label.font"));
  }
  
  /**
   * Example: a font height of 15 and an image height of 24 give a top inset of 24, and the other
   * sides are 2 pixels.
   */
  public Insets getInsets()
  {
    FontMetrics aFMetrics = this.getFontMetrics(this.getFont());
    return new Insets(Math.max(aFMetrics.getHeight(), imgHeight), 2, 2, 2);
  }
  
  public void paint(Graphics g)
  { // paint the border before filling in the components!
    Dimension mySize = getSize();
    // use the component's font
    g.setFont(getFont());
    FontMetrics aFMetrics = g.getFontMetrics();
    int myHeight = aFMetrics.getHeight();
    g.setColor(SystemColor.controlLtHighlight);
    // The highlight rectangle sits one pixel right and down from the shadow one to give an etched
    // look. Both start at half the font height, so the title line crosses the top edge.
    g.drawRect(1, (myHeight / 2) + 1, mySize.width - 2, mySize.height - 2 - (myHeight / 2));
    g.setColor(SystemColor.controlShadow);
    g.drawRect(0, (myHeight / 2), mySize.width - 2, mySize.height - 2 - (myHeight / 2));
    g.setColor(this.getBackground());
    // clear marked label area
    g.clearRect(10, 0, 
        aFMetrics.stringWidth(title) + 10 + imgWidth, Math.max(aFMetrics.getHeight(), imgHeight));
    g.setColor(this.getForeground());
    // draw image
    g.drawImage(myImage, 12, 0, this);
    // label title
    g.drawString(title, 16 + imgWidth, aFMetrics.getAscent());
    // fill child components
    super.paint(g);
  }
  
  public void setImage(Image image)
  {
    if(myImage != null)
      myImage.flush();
    
    myImage = image;
    if(myImage != null) 
    {
      MediaTracker mt = new MediaTracker(this);
      mt.addImage(myImage, 0);
      // waitForAll blocks the calling thread until loading ends, and any interruption is ignored,
      // so getWidth and getHeight may still return -1.
      try { mt.waitForAll(); } catch (Exception ex) { }
      imgWidth = myImage.getWidth(this);
      imgHeight = myImage.getHeight(this);
      // we may have changed our size
      invalidate();
      validate();
      repaint();
    }
    
  }
}
