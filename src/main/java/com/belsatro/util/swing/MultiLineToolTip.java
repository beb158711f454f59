/*
 * A tooltip that shows its text split on newline characters, one line per row. The inner UI splits
 * the text in getPreferredSize and stores the lines in a field that paint reads later, so paint
 * shows nothing until a size has been asked for. A null tip text clears the lines and gives a zero
 * size.
 */
package com.belsatro.util.swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalToolTipUI;

public class MultiLineToolTip extends JToolTip
{

  class MultiLineToolTipUI extends MetalToolTipUI
  {
    private String[] toolTipTextLines;
    private Dimension nullSize = new Dimension(0,0);
    private int marginWidth = 6;
    private int marginHeight = 6;
    
    public void paint(Graphics g, JComponent c)
    {
      FontMetrics aMetric = c.getFontMetrics(g.getFont());
      Dimension itsSize = c.getSize();
      g.setColor(UIManager.getColor("ToolTip.background"));
      g.fillRect(0, 0, itsSize.width, itsSize.height);
      g.setColor(UIManager.getColor("ToolTip.foreground"));
      // lines of the tooltiptext
      if(toolTipTextLines != null) 
        for(int i = 0; i < toolTipTextLines.length; ++i)
          g.drawString(toolTipTextLines[i], 3,  ((aMetric.getHeight()) * (i + 1)));
    }
    
    public Dimension getPreferredSize(JComponent c)
    {
      String toolTipText = ((JToolTip)c).getTipText();
      if (toolTipText == null) 
      {
        toolTipTextLines = null;
        return nullSize;
      }
      if (c.getBorder() == null) 
        c.setBorder(UIManager.getBorder("ToolTip.border"));
      
      FontMetrics aMetric = c.getFontMetrics(c.getFont());
      int maxLineWidth = 0;
      // StringTokenizer skips empty tokens, so blank lines and a trailing newline are dropped; for
      // example "a\n\nb" gives two lines.
      StringTokenizer st = new StringTokenizer(toolTipText, "\n");
      int lines = st.countTokens();
      toolTipTextLines = new String[lines];
      int i = 0;
      int width = 0;
      while (st.hasMoreTokens()) 
      {
        toolTipTextLines[i] = (String)st.nextElement();
        width = SwingUtilities.computeStringWidth(aMetric, toolTipTextLines[i++]);
        maxLineWidth = (maxLineWidth < width) ? width : maxLineWidth; 
      }
      // Example: a widest line of 80 pixels and three lines at font height 14 give a size of 86 by
      // 48.
      return new Dimension(maxLineWidth + marginWidth, aMetric.getHeight() * lines + marginHeight);
    }
  }
  public MultiLineToolTip()
  {
    setUI(new MultiLineToolTipUI());
  }
  
  public MultiLineToolTip(JComponent aComponent)
  {
    this();
    this.setComponent(aComponent);
  }
}
