package com.belsatro.util.swing;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * @description This class provides facilities to store and retrieve geometry
 *              values of the current jframe into and from the preferences
 *              <code>PreferenceStore</code> instance.
 * 
 * As a default, two methods are provides: <br>
 * - <code>restoreGeometry</code> takes the preference settings if possible<br>
 * - <code>saveGeometry</code> saves current settings to the preference
 * properties<br>
 * <br>
 * A component listener is registered in <code>addNotify</code>, which saves the
 * geometry whenever the frame is moved or resized.<br>
 * 
 * Use <code>setLocation</code> and <code>setSize</code> to overwrite default
 * values.<br>
 */
public abstract class AbstractPropertyGeometryFrame extends AbstractGeometryFrame {
  private static final long     serialVersionUID = 1L;
  private final static Logger   log              = LoggerFactory.getLogger(AbstractPropertyGeometryFrame.class);
  
  /**
   * Shared by all frames; it is measured once from a packed throwaway JFrame, disposed at once.
   */
  private static Insets        frameInsets      = null;
  private static boolean       restoreGeometry  = true;
  private static boolean       adjustGeometry   = false;
  
  private static WindowComponentObserver windowComponentObserver  = null;
  static {
    windowComponentObserver = new WindowComponentObserver();
  }
  
  private boolean              deferredExtendedStateRestore;  // state value 'extendedState' should be set after the window was set visible
  private boolean              geometryRestored;
 
  /**
   * One shared listener for all frames, added in addNotify and removed in removeNotify.
   */
  private static class WindowComponentObserver extends ComponentAdapter {
    public void componentMoved(ComponentEvent e) {
      if (e.getSource() instanceof AbstractPropertyGeometryFrame) {
        AbstractPropertyGeometryFrame frame = (AbstractPropertyGeometryFrame) e.getSource();
        
        // A move is only saved while the frame's top-left corner lies on some screen, so a frame
        // dragged fully off screen keeps its last good position.
        if (doSaveGeometry(frame)) {
          frame.saveGeometry();
        }
      }
    }
    
    /**
     * This method checks, if the current analyzed frame is located at one of the connected devices, e.g. to prevent
     * saving the geometry if frame was moved to an invalid location.
     * 
     * @param frameToCheckPosition
     *            the frame to check.
     * @return
     *         <code>true</code> if frame is located one one of the screen devices; <code>false</code> otherwise.
     */
    private boolean doSaveGeometry(AbstractPropertyGeometryFrame frameToCheckPosition) {
      GraphicsDevice[] screenDevices =
          GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
      boolean result = false;
      
      for (int i = 0; !result && i < screenDevices.length; i++) {
        result = screenDevices[i].getDefaultConfiguration().getBounds().contains(frameToCheckPosition.getLocation());
      }
      return result;
    }
    
    public void componentResized(ComponentEvent e) {
      // Resizes are saved without the on-screen check that moves go through.
      if (e.getSource() instanceof AbstractPropertyGeometryFrame)
        ((AbstractPropertyGeometryFrame) e.getSource()).saveGeometry();
    }
  }

  /**
   * Default constructor.
   * 
   * @param windowTitle
   */
  public AbstractPropertyGeometryFrame(String windowTitle) {
    super(windowTitle);
  }
  
  /**
   * Constructor with default window title.
   */
  public AbstractPropertyGeometryFrame() {
    this(""); // TODO: should be filled by a real string ;-)
  }

  /**
   * This method overwrites AbstractGeometryFrames implementation for saving the current frame location and size into
   * preferences instance.
   * 
   * @see com.belsatro.util.swing.AbstractGeometryFrame#saveGeometry()
   */
  public void saveGeometry() {
    // Nothing is saved while an extended-state restore is still pending, so early move and resize
    // events cannot overwrite the stored state with the not-yet-applied one.
    if (!deferredExtendedStateRestore && isRestoreGeometryEnabled() && null != getPreferenceStore()) {
      // the extended state is stored in any case:

      int state = getExtendedState();
      getPreferenceStore().putPreference("window." + getFrameType() + ".extendedState", state);
      
      // Position and size are only written when the state is NORMAL, so a maximized frame
      // keeps its earlier normal bounds for the next restore.
      if (isShowing() && state == JFrame.NORMAL) { // only store the restored size:
        getPreferenceStore().putPreference("window." + getFrameType() + ".position.x", "" + this.getLocation().x);
        getPreferenceStore().putPreference("window." + getFrameType() + ".position.y", "" + this.getLocation().y);
        getPreferenceStore().putPreference("window." + getFrameType() + ".size.w", "" + this.getSize().width);
        getPreferenceStore().putPreference("window." + getFrameType() + ".size.h", "" + this.getSize().height);
      }
    }
  }
  
  /**
   * This method sets the current window location and size depending on the preference properties values.
   * @see com.belsatro.util.swing.AbstractGeometryFrame#restoreGeometry()
   */
  public void restoreGeometry() {
    // Runs from the base constructor, so these fields of this class are set here before their own
    // initializers run; a boolean without an initializer keeps the value set here.
    geometryRestored = false;
    boolean windowPositioned = false;
    if (null != getPreferenceStore()) {
      if (isRestoreGeometryEnabled()) {
        try {
          setLocation(getStoredLocation());
          setSize(getStoredSize());
          restoreExtendedState();
          windowPositioned = true;
        }
        catch (Throwable t) {
          log.error("Geometry restoring was not sucessfull. Frame is positioned and sized with default values.");
        }
      }
      // Adjustment runs after the restore and works on whatever bounds are set by then, stored or
      // current.
      if (isAdjustGeometryEnabled()) {
        try {
          setBounds(getAdjustedBounds(getBounds()));
          restoreExtendedState();
          windowPositioned = true;
        }
        catch (Throwable t) {
          log.error("Adapting frames geometry to screen was not sucessfull. Frame is positioned and sized with default values.");
        }
      }
    }
    // Fallback when there is no store, both features are off, or both attempts threw.
    if (!windowPositioned) {
      setBounds(getAdjustedBounds(new Rectangle(getDefaultLocation(), getDefaultSize())));
    }
  }

  /**
   * Adjusts the given bounds, so that the frame is located on one of the connected screens.<p>
   * The method queries all connected screens and tries to match the frames location (plus the frame insets) to the
   * found screens, leaving out the insets of each screen (taskbar). If the location is not on any screen, the default
   * location is used. As long as another frame is located at the same position, the location is shifted by an offset.
   * Empty sizes are replaced by the default size.
   *  @param bounds bounds of the frame.
   *  @return the adjusted bounds.
   */
  private Rectangle getAdjustedBounds(Rectangle bounds) {
    // A width or height of zero or less is replaced by the default size, for example (0, 300)
    // becomes (400, 300).
    bounds.setSize(bounds.width <= 0 ? getDefaultSize().width : bounds.width,
        bounds.height <= 0 ? getDefaultSize().height : bounds.height);
    // The on-screen test uses a copy shifted by the frame insets, so only the client-area origin
    // has to be visible; the returned bounds stay unshifted.
    final Rectangle frameBounds = (Rectangle) bounds.clone();

    if (frameInsets == null) {
      JFrame frame = new JFrame();
      frame.pack();
      frameInsets = frame.getInsets();
      frame.dispose();
      // NICE: what if multiple devices have different insets?
    }
    
    frameBounds.translate(frameInsets.left, frameInsets.top);
    
    boolean frameOnScreen = false;
    GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    Rectangle screenBounds =
        GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    for (GraphicsDevice device : screenDevices) {
      GraphicsConfiguration currentConfiguration = device.getDefaultConfiguration();
      Rectangle currentScreenBounds = new Rectangle(currentConfiguration.getBounds());
      Insets insets                 = getToolkit().getScreenInsets(currentConfiguration);
      
      //
      // Screen bounds without the screen insets
      //
      currentScreenBounds.setBounds(currentScreenBounds.x + insets.left,  currentScreenBounds.y + insets.top,
          currentScreenBounds.width - insets.left - insets.right, currentScreenBounds.height - insets.top - insets.bottom);
      
      // The first screen whose usable area, with taskbars and similar insets removed, contains the
      // shifted origin wins; otherwise screenBounds stays the default screen.
      if (currentScreenBounds.contains(frameBounds.getLocation())) {
        frameOnScreen = true;
        screenBounds  = currentScreenBounds; // frame of the current screen has been found, continue with this bounds
        break;
      }
    }
    if (!frameOnScreen) {
      bounds.setLocation(getDefaultLocation());
    }

    // FIXME: test for real: there should be extra window placement grid for every device
    while (isExistingFrameAt(bounds.getLocation())) {
      bounds.translate(20, 20);
      int xMax = screenBounds.x + screenBounds.width;
      int yMax = screenBounds.y + screenBounds.height;
      
      if (bounds.getX() > xMax * 2 / 3) {
        bounds.setLocation(40, (int) bounds.getY());
      }
      if (bounds.getY() > yMax * 2 / 3) {
        bounds.setLocation((int) bounds.getX(), 20);
      }
    }
    return bounds;
  }

  /**
   * Registers a component state listener on this window.
   */
  public void addNotify() {
    super.addNotify();
    
    // apply a deferred extended state:
    if (deferredExtendedStateRestore) {
      // Applies the extended state once a native peer exists, since a state set before that point
      // does not take effect.
      doRestoreExtendedState();
    }
    addComponentListener(windowComponentObserver);
  }
  
  public void removeNotify() {
    super.removeNotify();
    removeComponentListener(windowComponentObserver);
  }
  
  /**
   * @see javax.swing.JFrame#show()
   */
  @Deprecated
  public void show() {
    super.show();
    // apply a deferred extended state:
    if (deferredExtendedStateRestore) {
      doRestoreExtendedState();
    }
  }

  /**
   * Retrieves location for this window calling preferences instance.
   * If no values found, preferencesStores default values are used.
   * @return Point containing location of the current window type.
   *  It returns defaults, if preferences store doesn't contain properties and/or there is no default set before.
   */
  private Point getStoredLocation() {
    Point defaultLocation = getDefaultLocation();
    Point location        = new Point(defaultLocation);
    
    if (null != getPreferenceStore()) {
      location.x = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".position.x", location.x);
      location.y = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".position.y", location.y);   
      // Counts as restored only when the stored value differs from the default; a stored value
      // that equals the default reads as not restored.
      geometryRestored = !location.equals(defaultLocation);  
    }
    return location;
  }
  
  /**
   * Retrieves the Dimension for this window calling preferences instance.
   * If no values found, preferencesStores default values are used.
   * @return Dimension containing dimension for the current window type.
   *  It returns defaults, if preferences store doesn't contain properties and/or there is no default set before.
   */
  private Dimension getStoredSize() {
    Dimension defaultSize = getDefaultSize();
    Dimension size        = new Dimension(defaultSize);
    
    if (null != getPreferenceStore()) {
      size.width            = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".size.w", size.width);
      size.height           = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".size.h", size.height);
      // Overwrites the flag from getStoredLocation, so the final result reflects only whether the
      // size differs from the default.
      geometryRestored = !(size.equals(defaultSize));
    }
    return size;
  }

  /**
   * When the frame is not yet visible, the restore is deferred to addNotify or show.
   */
  private void restoreExtendedState() {
    if (!isVisible()) {
      deferredExtendedStateRestore = true;
    } else {
      doRestoreExtendedState();
    }
  }

  private void doRestoreExtendedState() {
    deferredExtendedStateRestore = false;
    try {
      int extendedState = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".extendedState", JFrame.NORMAL);
      // The ICONIFIED bit is cleared, so a frame saved while minimized comes back in its other
      // states, e.g. maximized, instead of minimized.
      setExtendedState(extendedState & ~Frame.ICONIFIED);
    }
    catch (Throwable t) {
      log.error("Could not restore extended state, perhaps extended state value is invalid.");
    }
  }
  
  /**
   * Provides the geometry restoring status value.
   * 
   * @return
   *          <code>true</code> if geometry of the current frame could be restored from saved geometry values;
   *         <code>false</code> otherwise (e.g. if restore failed).
   */
  public boolean isGeometryRestored() {
    return geometryRestored;
  }
  
  /**
   * Retrieves the current status of geometry restore enabling.
   * 
   * @return
   *         <code>true</code> when geometry restore was enabled; <code>false</code> otherwise.
   */
  public static boolean isRestoreGeometryEnabled() {
    return restoreGeometry;
  }
  
  /**
   * Enables/disables restoring of geometry (defaults to <code>true</code>).
   * 
   * @param doRestoreGeometry
   *          <code>true</code> to enable restoring geometry; <code>false</code> otherwise.
   */
  public static void setRestoreGeometryEnabled(boolean doRestoreGeometry) {
    restoreGeometry = doRestoreGeometry;
  }
  
  /**
   * Retrieves the current status of geometry adjusting enabling feature.
   * 
   * @return
   *         <code>true</code> when adjusting frames geometry was enabled; <code>false</code> otherwise.
   */
  public static boolean isAdjustGeometryEnabled() {
    return adjustGeometry;
  }
  
  /**
   * Enables/disables adjusting features for frame geometries (defaults to <code>false</code>). Set it to
   * <code>true</code> to adjust frames with unexpected (e.g. not visible) locations.
   * 
   * @param doAdjustGeometry
   *          <code>true</code> to enable adjusting geometry; <code>false</code> otherwise.
   */
  public static void setAdjustGeometryEnabled(boolean doAdjustGeometry) {
    adjustGeometry = doAdjustGeometry;
  }

}
