package com.belsatro.util.swing;

import com.belsatro.util.preferences.PreferenceStore;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Base frame that keeps a JVM-wide registry of showing frames, their front-to-back order and the
 * last activated frame; subclasses decide how geometry is saved and restored.
 */
public abstract class AbstractGeometryFrame extends JFrame {
  private static final long   serialVersionUID        = 1L;
  public static Image         WINDOW_ICON             = null;
  private static Map<String, Image> auxiliaryWindowIconMap = null;
  private static Set<AbstractGeometryFrame>      activeFrameRegistry;
  private static List<JFrame> frameZOrder;
  private static PreferenceStore preferenceStore        = null;
  private static Point        DEFAULT_LOCATION;
  private static Dimension    DEFAULT_SIZE;
  private static int          idCounter;                // to provide a default "frameID"
  private final String        autoFrameID;              // default per-instance ID
  private static WindowAdapter     windowAdapter;
  /**
   * Keeps the last active frame.
   */
  private static AbstractGeometryFrame recentlyFocusedFrame = null;
  
  /**
   * This class listens to window events of the current AbstractGeometryFrame-instance and provides the interface to
   * access the informations of the currently active window (within one JVM).
   */
  private static class RecentlyFocusedWindowAdapter extends WindowAdapter {
    public void windowActivated(WindowEvent event) {
      // The cast assumes this listener is only added to AbstractGeometryFrame instances, which
      // show() guarantees.
      recentlyFocusedFrame = (AbstractGeometryFrame) event.getSource();
    }
  }
  
  static {
    activeFrameRegistry = new HashSet<AbstractGeometryFrame>();
    frameZOrder         = new LinkedList<JFrame>();
    idCounter = 0;
    // A tenth of the screen size, so a 1920 by 1080 screen gives a default location of (192, 108).
    DEFAULT_LOCATION =
        new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 10, Toolkit.getDefaultToolkit().getScreenSize().height / 10);
    DEFAULT_SIZE = new Dimension(400, 400);
    windowAdapter = new RecentlyFocusedWindowAdapter();
  }
  
  /**
   * Constructor
   * 
   * @param windowTitle
   */
  public AbstractGeometryFrame(String windowTitle) {
    super(windowTitle);
    // Post-increment gives the first frame ID "0", the next "1", and so on; the counter is static
    // and not synchronized, so IDs stay distinct only when frames are built on one thread.
    this.autoFrameID = Integer.toString(idCounter++);
    // Called from the constructor, so a subclass override runs before the subclass's own fields
    // are initialized.
    restoreGeometry();
    applyTooltipFix();

    // apply the windo icon already:
    setIconImage(WINDOW_ICON);
  }

  /**
   * Re-packs and re-sizes the frame once, but only on 1.4 runtimes.
   */  
  private void applyTooltipFix() {
    boolean needsFix = false;
    // only for JRE 1.4
    try {
      // Takes the character at index 2 of the version string, so "1.4.2" yields 4 and "1.8.0"
      // yields 8; a version shorter than three characters or a non-digit there throws and leaves
      // needsFix false.
      needsFix =
          Integer.parseInt(System.getProperty("java.version").substring(2, 3)) == 4;
    }
    catch (Throwable t) {
      // unknown version format: don't fix
    }
    if (needsFix) {
      // The bounds are saved first and put back at the end, so the pack and resize toggle leave
      // the frame's geometry unchanged.
      Rectangle bounds = getBounds();
      setLocation(0, 0);
      pack();
      setResizable(false);
      setResizable(true);
      setBounds(bounds);
    }
  }
  
  protected Point getDefaultLocation() {
    // Returns a copy so callers can change the point without altering the shared default.
    return new Point(DEFAULT_LOCATION);
  }

  protected Dimension getDefaultSize() {
    return new Dimension(DEFAULT_SIZE);
  }

  public abstract void restoreGeometry();

  /**
   * Checks, if a frame is located at the given position.
   */
  protected boolean isExistingFrameAt(Point location) {
    boolean framesWithSameLocation = false;
    // Takes a snapshot copy of the registry, so the loop does not read the live set.
    Collection<JFrame> frames = getActiveFrames();
    
    if (null != frames) {
      Point b = new Point();
      
      for (JFrame frame : frames) {
        // The frame being checked is included if it is already showing.
        if (frame.getLocation(b).equals(location)) {
          framesWithSameLocation = true;
          break;
        }
      }
    }
    return framesWithSameLocation;
  }

  /**
   * This method implements the saving location strategy of the sub frame implementations. It is invoked when the
   * frame is hidden, before the frame is deregistered.
   */
  public abstract void saveGeometry();

  @Deprecated
  public void show() {
    // Registration happens before super.show(), so the frame is already listed and put first in
    // the Z order when it becomes visible.
    registerActiveFrame(this);
    addWindowListener(windowAdapter);
    super.show();
  }
  
  @Deprecated
  public void hide() {
    // Geometry is saved before deregistering and hiding, while the frame still reports its showing
    // bounds.
    saveGeometry();
    deregisterActiveFrame(this);
    removeWindowListener(windowAdapter);
    super.hide();
  }

  /**
   * Returns the last active frame.
   * 
   * @return the last active frame.
   */
  public static Frame getRecentlyFocusedFrame() {
    return recentlyFocusedFrame;
  }
  
  /**
   * Registers a jframe, if it calls show.
   */
  private static synchronized void registerActiveFrame(AbstractGeometryFrame frameToRegister) {
    activeFrameRegistry.add(frameToRegister);
    frameIsActive(frameToRegister);
  }
  
  /**
   * Deregisters a jframe, if it calls hide.
   */
  private static synchronized void deregisterActiveFrame(AbstractGeometryFrame frameToDeregister) {
    activeFrameRegistry.remove(frameToDeregister);
    frameZOrder.remove(frameToDeregister);
  }
  
  /**
   * Moves the frame to the front of the Z-order list; removing it first keeps each frame in the
   * list at most once.
   */
  private static synchronized void frameIsActive(AbstractGeometryFrame activatedFrame) {
    frameZOrder.remove(activatedFrame);
    frameZOrder.add(0, activatedFrame);
  }
  
  /**
   * Retrieves all frames currently showing.
   * 
   * @return A collection containing all frames.
   */
  public static Collection<JFrame> getActiveFrames() {
    // Returns a copy, so callers may iterate or change it without affecting the registry; not
    // synchronized with register and deregister.
    return new LinkedList<JFrame>(activeFrameRegistry);
  }

  /**
   * Retrieves all frames currently showing ordered by their Z-coord (Frontmost frame first).
   * 
   * @return a new collection containing all frames ordered by their Z-coord (Frontmost frame first).
   */
  public static Collection<JFrame> getActiveFramesinZOrder() {
    return new LinkedList<JFrame>(frameZOrder);
  }

  /**
   * Retrieves all frames currently showing and matching the given frameType.
   * 
   * @param frameType
   *            frame type to match.
   * @return A collection containing all frames.
   */
  protected static Collection<JFrame> getActiveFrames(String frameType) {
    List<JFrame> result = new ArrayList<JFrame>();
    
    // Iterates the live registry without synchronization, unlike the register and deregister
    // methods.
    for (AbstractGeometryFrame frame : activeFrameRegistry) {
      // A null frameType only matches frames whose type is also null.
      if (
          (frameType == null && frame.getFrameType() == null)
          ||
          (frameType != null && frameType.equals(frame.getFrameType()))) {
        result.add(frame);
      }
    }
    return result;
  }
  
  /**
   * Retrieves the first frame currently showing, matching the given frameType and frameID.
   * 
   * @param frameType
   *            frame type to match.
   * @param frameID
   *            frame ID to match.
   * @return first frame matching or null if not found.
   */
  protected static AbstractGeometryFrame getActiveFrame(String frameType, String frameID) {
    for (AbstractGeometryFrame frame : activeFrameRegistry) {
      // Both type and ID must match, with null matching only null; the set has no fixed order, so
      // "first" means whichever the set yields first.
      if (
          ((frameType == null && frame.getFrameType() == null)
          ||
          (frameType != null && frameType.equals(frame.getFrameType())))
          &&
          ((frameID == null && frame.getFrameID() == null)
              ||
              (frameID != null && frameID.equals(frame.getFrameID())))
          ) {
        return frame;
      }
    }
    return null;
  }

  public static PreferenceStore getPreferenceStore() {
    return preferenceStore;
  }

  public static void setPreferenceStore(PreferenceStore preferenceStore) {
    AbstractGeometryFrame.preferenceStore = preferenceStore;
  }
  
  /**
   * This method sets the titlebar icon of all active frames to the given image. Sub frames should 
   * use the given image to create the same styled image group.
   * <p>Note that this method should be initially called once at the project / application start up (e.g. a your <code>projectMain</code> method). 
   * It is also possible that the method is called several times.
   * @param windowIcon the image / icon to be used for all frames of the project / application.
   */
  public static void setWindowIcon(Image windowIcon) {
    // Compares by reference; passing the same image again skips updating the showing frames.
    if (windowIcon == WINDOW_ICON)
      return;
    WINDOW_ICON = windowIcon;
    
    // Only registered (showing) frames are updated; frames built later pick up WINDOW_ICON in the
    // constructor.
    for (JFrame frame : getActiveFrames()) {
      frame.setIconImage(WINDOW_ICON);
    }
  }
  
  /**
   * This method allows to set an image icon for registered object types. Setting an icon is a switchable method.
   * That means you can set and replace windows icons as often as you want. <b>null</b> keys or images are ignored.
   * 
   * @param windowIconEntryName key of the object, which should be associated with the image.
   * @param associatedWindowIcon the image loaded before as icon to be put into the properties map.
   */
  public static void putAuxiliaryWindowIcon(String windowIconEntryName, Image associatedWindowIcon) {
    if (windowIconEntryName != null && associatedWindowIcon != null) {
      // The map is created on first use, so a lookup before any put returns null.
      if (auxiliaryWindowIconMap == null) {
        auxiliaryWindowIconMap = new HashMap<String, Image>();
      }
      auxiliaryWindowIconMap.put(windowIconEntryName, associatedWindowIcon);
    }
  }
  
  /**
   * This method returns an icon object for a previously given registered object.
   * 
   * <p><b>Hint:</b> Use <code>AbstractGeometryFrame.setWindowIcon(</code><i>yourImageIcon</i><code>.getImage())</code> to define a default window icon. Register special objects
   * with <code>AbstractGeometryFrame.putAuxiliaryWindowIcon(</code><i>yourObject</i><code>,</code><i>yourImageIcon</i><code>.getImage())</code> 
   * 
   * @param windowsObjectName objects name of the current window
   * @return the windows object icon if initialized, else null
   */
  protected static Image getAuxiliaryWindowIcon(String windowsObjectName) {
    return (auxiliaryWindowIconMap == null) ? null : auxiliaryWindowIconMap.get(windowsObjectName);
  }

  protected static Image getWindowIcon() {
    return WINDOW_ICON;
  }

  /**
   * Retrieves the ID of the frame. This IDs is unique for (sub)frames of the same type.
   * 
   * @return id of the current frame.
   */
  public String getFrameID() {
    return autoFrameID;
  }
  
  /**
   * Retrieves type of the frame. This type corresponds to the preferences string used to store and retrieve geometry
   * values.
   * 
   * @return type of the current frame.
   */
  public abstract String getFrameType();
  
  public static void setRecentlyFocusedFrame(AbstractGeometryFrame recentlyFocusedFrame) {
    AbstractGeometryFrame.recentlyFocusedFrame = recentlyFocusedFrame;
  }
  
  /**
   * Moves the frame to the front of the Z order whenever it is activated, after the default
   * handling has run.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
      frameIsActive(this);
    } 
  }
}
