package com.belsatro.util.swing;

import com.belsatro.util.base.Numbers;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Few helper that deal with rectangles.
 * 
 */
public class Rectangles {

    private Rectangles() {/*No instances*/}

    /**
     * Enlarges a rectangle to match the integer grid.
     * 
     * @param rect the Rectangle to work on
     *
     * @return A new rectangle forming a grid aligned rectangle.
     */
    public static Rectangle enlargeToGrid(Rectangle2D rect) {
        
        // Example: x 0.5, y 1.2, width 2, height 1 gives min (0, 1) and max (3, 3), so the result
        // is Rectangle(0, 1, 3, 2).
        int minX = Numbers.floor(rect.getMinX());
        int minY = Numbers.floor(rect.getMinY());
        int maxX = Numbers.ceil(rect.getMaxX());
        int maxY = Numbers.ceil(rect.getMaxY());
                
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Computes the distance between the parameter point and the given rectangle.
     * <p>
     * NOTE: the distance values are positive or zero. If <tt>rect.contains(pt) == true</tt>,
     * this method will return zero. Otherwise the returned values will have a
     * positive value.
     * </p>
     *
     * @param rect the given rectangle
     * @param pt the given point
     *
     * @return the distance from the rect to the point.
     */
    public static double distance(Rectangle2D rect, Point2D pt) {
        
        // Rectangle2D.contains excludes the max edges, but a point on those edges still yields 0
        // from the branches below.
        if(rect.contains(pt)) {
            
            return 0.0;
            
        } else if (Numbers.isWithin(pt.getX(), rect.getMinX(), rect.getMaxX())) {
         
            // distance to the north or south?

            if(pt.getY() < rect.getMinY()) {
                
                // distance to north
                return rect.getMinY() - pt.getY();
                
            } else {
                
                // The point lies below the rectangle.
                return pt.getY() - rect.getMaxY();
            }
            
        } else if (Numbers.isWithin(pt.getY(), rect.getMinY(), rect.getMaxY())) {
            
            // distance to the east or west?
            
            if(pt.getX() < rect.getMinX()) {
                
                // distance to west
                return rect.getMinX() - pt.getX();
             
            } else {
                
                // The point lies right of the rectangle.
                return pt.getX() - rect.getMaxX();
            }
            
        } else if(pt.getX() < rect.getMinX() && pt.getY() < rect.getMinY()) {
            
            // For diagonal regions the distance is to the nearest corner. Rect (0,0,10,10) and
            // point (-3,-4) give 5.
            return pt.distance(rect.getMinX(), rect.getMinY());
            
        } else if(pt.getX() > rect.getMaxX() && pt.getY() < rect.getMinY()) {
            
            return pt.distance(rect.getMaxX(), rect.getMinY());
            
        } else if(pt.getX() < rect.getMinX() && pt.getY() > rect.getMinY()) {
            
            return pt.distance(rect.getMinX(), rect.getMaxY());

        } else if(pt.getX() > rect.getMaxX() && pt.getY() > rect.getMinY()) {
            
            return pt.distance(rect.getMaxX(), rect.getMaxY());
            
        } else {
            
            throw new RuntimeException("Unhandled case");
        }
    }
    
    /**
     * Grows the rectangle by the given amounts on each side.
     * 
     * @param rec the rectangle to grow
     * @param dx the amount added to the left and right
     * @param dy the amount added to the top and bottom
     * @return a new, enlarged rectangle
     */
    public static Rectangle dilate(Rectangle rec, int dx, int dy) {
        
        // Negative dx or dy shrinks the rectangle. Example: (10,10,5,5) with dx=dy=2 becomes
        // (8,8,9,9).
        return new Rectangle(rec.x - dx, rec.y - dy, rec.width + 2 * dx, rec.height + 2 * dy);
    }
	
    public static Rectangle2D dilate(Rectangle2D rect, double dx, double dy) {
        
        // Same as the int version, in double precision.
        return new Rectangle2D.Double(rect.getX() - dx, rect.getY() - dy, rect.getWidth() + 2.0 * dx, rect.getHeight() + 2.0 * dy);
    }
    
    /**
     * @param rect the rectangle
     * @return the area of the rectangle
     */
    public static double area(Rectangle2D rect) {

        return rect.getWidth() * rect.getHeight();
    }
}
