package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.SystemColor;

/**
 * A titled border with an image. Instances are usually created through the
 * {@link com.belsatro.util.swing.BelsatroBorderFactory} class.
 * 
 */
public class ImageTitledBorder extends javax.swing.border.AbstractBorder
{
  private String title;
  private Image myImage;
  /**
   * Negative means the image size is not known yet; paintBorder and calculateImageSize check for
   * it before using the size.
   */
  private int imgWidth = -1;
  private int imgHeight = -1;
  
  public ImageTitledBorder(String title, Image titleImage)
  {
    setTitle(title);
    setImage(titleImage);
  }
  
  /** @inheritDoc */
  public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height)
  { 
    // The size is computed lazily because a MediaTracker needs the component that is passed in
    // here.
    if(imgWidth < 0 || imgHeight < 0)
      calculateImageSize(c); 
    
    // use the component's font
    g.setFont(c.getFont());
    FontMetrics aFMetrics = g.getFontMetrics();
    int myHeight = aFMetrics.getHeight();
    Color origColor = g.getColor();
    g.setColor(SystemColor.controlLtHighlight);
    // The light rectangle is one pixel lower and to the right of the dark one, which gives an
    // etched look. It starts half a text line down, so the title area cuts through the top edge.
    g.drawRect(x + 1, y + (myHeight / 2) + 1, width - 2, height - 2 - (myHeight / 2));
    g.setColor(SystemColor.controlShadow);
    g.drawRect(x, y + (myHeight / 2), width - 2, height - 2 - (myHeight / 2));
    g.setColor(c.getBackground());
    // clear the label area
    g.clearRect(x + 10, y, 
        aFMetrics.stringWidth(title) + 10 + imgWidth, 
        Math.max(aFMetrics.getHeight(), imgHeight));
    g.setColor(c.getForeground());
    // draw image
    g.drawImage(myImage, x + 12, y, c);
    // label title
    g.drawString(title, x + 16 + imgWidth, y + aFMetrics.getAscent());
    
    g.setColor(origColor);
  }
  
  /** @inheritDoc */
  public Insets getBorderInsets(java.awt.Component c)
  { 
    return getBorderInsets(c, new Insets(0, 0, 0, 0));
  }
  
  /** @inheritDoc */
  public Insets getBorderInsets(java.awt.Component c, java.awt.Insets insets)
  { 
    FontMetrics aFMetrics = c.getFontMetrics(c.getFont());
    insets.bottom = 2;
    insets.right = 2;
    insets.left = 2;
    // The image size is needed for the top inset. If the image is not loaded yet, this call blocks
    // until it is.
    calculateImageSize(c);
    // The top inset is the taller of the text line and the image. With a 16-pixel font height and
    // a 24-pixel image it is 24.
    insets.top = Math.max(aFMetrics.getHeight(), imgHeight);
    return insets;
  }
  
  /** @inheritDoc */
  public boolean isBorderOpaque()
  { 
    return false;
  }
  
  /**
   * calculate the size of the image, or wait for it's size 
   * @param c calculate the image size for this component
   */
  private void calculateImageSize(Component c)
  {
    // With no image the size stays at -1, so this check runs again on every paint.
    if((imgWidth < 0 || imgHeight < 0) && this.myImage != null) 
    {
      MediaTracker mt = new MediaTracker(c);
      mt.addImage(this.myImage, 0);
      // waitForAll blocks the calling thread until the image has loaded. An interruption is
      // ignored, and the size may then still be -1.
      try { mt.waitForAll(); } catch (Exception ex) { }
      imgWidth = this.myImage.getWidth(c);
      imgHeight = this.myImage.getHeight(c);
    }
  }

  /**
   * Sets the IMAGE to be diplayed in this title
   * @param image The new IMAGE value
   */
  private void setImage(Image image)
  {
    // The old image is flushed before it is replaced, and the cached size is reset so it is
    // measured again.
    if(this.myImage != null)
      this.myImage.flush();
    imgWidth = -1;
    imgHeight = -1;
    this.myImage = image;
  }
  
  /**
   * Sets the TITLE to be displayed using this title
   * @param title The new TITLE value
   */
  private void setTitle(String title)
  {
    this.title = title;
  }
}
