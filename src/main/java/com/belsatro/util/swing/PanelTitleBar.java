/*
 * Shows a title label, followed by glue, in a horizontal box over a gradient background. The
 * background is one cached single-row image stretched to the bar's size, with separate images for
 * an active and an inactive window. Both images are static and shared by every instance. Each is
 * built on first use from UIManager InternalFrame colours and discarded in updateUI, so a
 * look-and-feel change rebuilds it. addNotify hooks a focus listener onto the enclosing window so
 * the bar repaints when focus changes, and removeNotify unhooks it.
 */
package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A title bar component showing a label on a gradient background.
 */
public class PanelTitleBar extends JComponent
{
  private JLabel titleLabel;
  
  /**
   * Shared by all title bars. A null value means the image is rebuilt at the next paint.
   */
  private static Image backgroundImageActive;
  private static Image backgroundImageInactive;
  /**
   * Kept so that removeNotify can unregister the same listener instance it added.
   */
  private WindowFocusListener myListener;

  public PanelTitleBar(String title)
  {
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    
    Border border = UIManager.getBorder("TitledPanel.titleBarBorder");
    // Uses the look-and-feel border if one is defined, otherwise a 4-pixel empty border.
    setBorder(null != border ? border : BorderFactory.createEmptyBorder(4, 4, 4, 4));
    
    titleLabel = new JLabel(title);
    add(titleLabel);
    add(Box.createGlue());
    
    // Must run after titleLabel exists, because the override sets the label's foreground.
    updateUI();
  }
  
  /* 
   * (non-Javadoc)
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  protected void paintComponent(Graphics g)
  {
    Window w = getWindow(); // maybe we are the only component
    // With no enclosing Window the active image is used. The image is drawn first so the label
    // paints over it.
    g.drawImage(getBackgroundImage(null == w || w.isActive()), 0, 0, getWidth(), getHeight(), null, null);
    
    super.paintComponent(g);
  }

  private Image getBackgroundImage(boolean active)
  {
    if ((active && null == backgroundImageActive) || (!active && null == backgroundImageInactive))
    {
      Color left = UIManager.getColor(active ? "InternalFrame.activeTitleBackground" : "InternalFrame.inactiveTitleBackground");
      Color right = UIManager.getColor(active ? "InternalFrame.activeTitleGradient" : "InternalFrame.inactiveTitleGradient");
      // Falls back to the inactive background when no gradient colour is defined.
      if (null == right) // may not be set
        right = UIManager.getColor("InternalFrame.inactiveTitleBackground");

      // The first 64 pixels are solid left colour. In the 320-pixel row, this flat stretch fills
      // one fifth of the stretched width.
      int leaderWidth = 64;
      
      int [] imageData = new int[256 + leaderWidth];
      int v = ((left.getRed() & 0xFF) << 16) | ((left.getGreen() & 0xFF) << 8) | (left.getBlue() & 0xFF);
      Arrays.fill(imageData, 0, leaderWidth, v);
      for (int i = 0; i < 256; ++ i)
      {
        // Linear blend where i=0 yields the left colour and i=255 the right. Example: red 200 to
        // 100 at i=128 gives (200*127+100*128)/255 = 149.
        int r = (left.getRed() * (255 - i) + right.getRed() * i) / 255;
        int g = (left.getGreen() * (255 - i) + right.getGreen() * i) / 255;
        int b = (left.getBlue() * (255 - i) + right.getBlue() * i) / 255;
        imageData[i + leaderWidth] = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
      }

      // 24-bit RGB with no alpha, whose masks match the packing written into imageData.
      ColorModel cm = new DirectColorModel(24, 0xFF0000,0xFF00,0xFF,0);
      // The raster uses imageData directly as its buffer, forming a 320-by-1 image.
      Image i = new BufferedImage(cm, Raster.createWritableRaster(cm.createCompatibleSampleModel(imageData.length, 1), new DataBufferInt(imageData,imageData.length),null),false, null);
      if (active)
        backgroundImageActive = i;
      else
        backgroundImageInactive = i;
    }
    
    return active ? backgroundImageActive : backgroundImageInactive;
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.JComponent#updateUI()
   */
  public void updateUI()
  {
    // Clearing the static caches makes every title bar pick up the new look-and-feel colours.
    backgroundImageInactive = null;
    backgroundImageActive = null;
    
    // The text keeps the active-title foreground even while the window is inactive.
    titleLabel.setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
    
    super.updateUI();
  }

  public void setTitle(String string)
  {
    titleLabel.setText(string);
  }

  /* 
   * (non-Javadoc)
   * @see java.awt.Component#addNotify()
   */
  public void addNotify()
  {
    super.addNotify();
    
    Window w = getWindow(); // maybe we are the only component
    if (null != w)
    {
      myListener = new WindowFocusListener()
      {
        public void windowLostFocus(WindowEvent e)
        {
          // Repainting makes paintComponent re-check isActive and switch images.
          PanelTitleBar.this.repaint();
        }
        
        public void windowGainedFocus(WindowEvent e)
        {
          PanelTitleBar.this.repaint();
        }
      };
      
      w.addWindowFocusListener(myListener);
    }
  }

  /* 
   * (non-Javadoc)
   * @see java.awt.Component#removeNotify()
   */
  public void removeNotify()
  {
    super.removeNotify();
    
    // The listener stays null when no Window was found in addNotify.
    if (null != myListener)
    {
      Window w = getWindow(); // maybe we are the only component
      if (null != w)
        w.removeWindowFocusListener(myListener);
    }
  }

  /**
   * Returns null when the root pane's parent is not a Window, for example when the bar sits in an
   * internal frame.
   */
  private Window getWindow()
  {
    Container rootPaneParent = getRootPane().getParent();
    if (rootPaneParent instanceof Window)
    {
      return (Window)rootPaneParent;
    }
    else
    {
      return null;
    }
  }

  
  /**
   * The icon accessors delegate directly to the title label.
   */
  public Icon getIcon()
  {
    return this.titleLabel.getIcon();
  }

  
  public int getIconTextGap()
  {
    return this.titleLabel.getIconTextGap();
  }

  
  public void setIcon(Icon icon)
  {
    this.titleLabel.setIcon(icon);
  }

  
  public void setIconTextGap(int iconTextGap)
  {
    this.titleLabel.setIconTextGap(iconTextGap);
  }
  
}
