/*
 * Draws a two-pixel etched line along any chosen edges of the component, with the light line on
 * the outer pixel row or column and the dark line one pixel further in. Each line is shortened at
 * both ends by a percentage of that edge's length. The constructors set which edges are drawn, the
 * inset percentage and the colours. paint reads these fields on every repaint, so a later
 * setColors call shows on the next paint.
 */
package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JComponent;

public class PaintLineComponent extends JComponent
{

  boolean     topLinePainted    = true;
  boolean     leftLinePainted   = true;
  boolean     bottemLinePainted = true;
  boolean     bottomLinePainted = true;
  boolean     rightLinePainted  = true;
  /**
   * Percentage of each edge's length left blank at both ends. 0 draws the full length, and the
   * constructors accept only values from 0 to 100.
   */
  int         emptyEdge         = 0;
  Color       lightColor        = SystemColor.controlLtHighlight;
  Color       darkColor         = SystemColor.controlShadow;
  
  PaintLineComponent()
  {
  }

  public PaintLineComponent(boolean topPainted,
                            boolean leftPainted,
                            boolean bottomPainted,
                            boolean rightPainted,
                            int emptyEdgePercent)
  {
    this();
    this.topLinePainted = topPainted;
    this.leftLinePainted = leftPainted;
    this.bottomLinePainted = bottomPainted;
    this.rightLinePainted = rightPainted;
    // A value outside 0..100 is ignored without error, so the inset stays 0.
    if (emptyEdgePercent >= 0 && emptyEdgePercent <= 100)
    this.emptyEdge = emptyEdgePercent;
  }
  
  PaintLineComponent(Color firstColor,
          Color secondColor)
  {
    this();
    setColors(firstColor, secondColor);
  }
  
  public PaintLineComponent(boolean topPainted,
                            boolean leftPainted,
                            boolean bottomPainted,
                            boolean rightPainted,
                            int emptyEdgePercent,
                            Color firstColor,
                            Color secondColor)
  {
    this();
    this.topLinePainted = topPainted;
    this.leftLinePainted = leftPainted;
    this.bottomLinePainted = bottomPainted;
    this.rightLinePainted = rightPainted;
    if (emptyEdgePercent >= 0 && emptyEdgePercent <= 100)
    this.emptyEdge = emptyEdgePercent;
    setColors(firstColor, secondColor);
    
  }

/**
 * A null argument keeps that colour's current value, so either colour can be changed on its own.
 */
public void setColors(Color firstColor, Color secondColor)
  {
    if (firstColor!= null)   
      lightColor = firstColor;
    if (secondColor != null)
    this.darkColor = secondColor;
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);
    Dimension mySize = getSize();
    int freeSpace=0;
    if (topLinePainted){
      // Integer division truncates. For example, width 200 with emptyEdge 10 gives freeSpace 20,
      // so the line runs from x=20 to x=180.
      freeSpace = emptyEdge * mySize.width / 100; ;
      g.setColor(lightColor);
      g.drawLine(freeSpace, 1, mySize.width-freeSpace, 1);
      g.setColor(darkColor);
      g.drawLine(freeSpace, 2, mySize.width-freeSpace, 2);
    }
    if (leftLinePainted){
      // Vertical edges take their inset from the height, so on a non-square component the same
      // percentage leaves a different number of pixels blank.
      freeSpace = emptyEdge * mySize.height / 100; ;
      g.setColor(lightColor);
      g.drawLine(1, freeSpace, 1, mySize.height-freeSpace);
      g.setColor(darkColor);
      g.drawLine(2, freeSpace, 2, mySize.height-freeSpace);
    }
    if (bottomLinePainted){
      freeSpace = emptyEdge * mySize.width / 100; ;
      g.setColor(lightColor);
      // height-1 is the last visible pixel row. A coordinate of height would fall outside the
      // component.
      g.drawLine(freeSpace, mySize.height-1, mySize.width-freeSpace, mySize.height-1);
      g.setColor(darkColor);
      g.drawLine(freeSpace, mySize.height-2, mySize.width-freeSpace, mySize.height-2);
    }
    if (rightLinePainted){
      freeSpace = emptyEdge * mySize.height / 100; ;
      g.setColor(lightColor);
      g.drawLine(mySize.width-1, freeSpace, mySize.width-1, mySize.height-freeSpace);
      g.setColor(darkColor);
      g.drawLine(mySize.width-2, freeSpace, mySize.width-2, mySize.height-freeSpace);
    }
    
    
  }
}
