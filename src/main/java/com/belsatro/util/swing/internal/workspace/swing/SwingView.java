package com.belsatro.util.swing.internal.workspace.swing;

import com.belsatro.util.swing.internal.workspace.View;

import java.awt.Image;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A View provided by a Swing based view manager.
 * 
 */
public interface SwingView extends View {

  /**
   * Setting content may show the view.
   */
  public void setContent(JComponent comp);

  public void setIcon(Icon icon);

  /**
   * Both overloads are meant to set the same view icon.
   */
  public void setIcon(Image icon);

  public void setIcons(List<Image> icons);
}
