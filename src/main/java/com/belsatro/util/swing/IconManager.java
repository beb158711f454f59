package com.belsatro.util.swing;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the images of an icon set: the resources <code>set/name.png</code>, looked up next to the
 * anchor class first and then next to this class; a set name starting with '/' is a path from the
 * class path's root. A size other than the default looks in the set's subfolder of that number
 * first, e.g. <code>set/2/name.png</code>.
 */
public class IconManager {

  /**
   * One manager per anchor and set, kept for the life of the class; getInstance guards the map
   * with the class lock.
   */
  private static final Map<String, IconManager> INSTANCES = new HashMap<String, IconManager>();

  private final Class<?> anchor;
  private final String set;
  private final Map<String, Image> images = new HashMap<String, Image>();

  private IconManager(Class<?> anchor, String set) {
    this.anchor = anchor;
    this.set = set;
  }

  /**
   * @param anchor the class whose package holds the set, or null for the library's own sets
   * @param set the name of the icon set
   */
  public static synchronized IconManager getInstance(Class<?> anchor, String set) {
    // The key joins the class name and the set, e.g. "com.x.Foo:icons".
    String key = (anchor == null ? "" : anchor.getName()) + ':' + set;
    IconManager manager = INSTANCES.get(key);
    if (manager == null) {
      manager = new IconManager(anchor, set);
      INSTANCES.put(key, manager);
    }
    return manager;
  }

  /**
   * @return the image of that name, or null when the set has none
   */
  public synchronized Image getImage(String name) {
    // Synchronized because the image cache is a plain HashMap; the private getImage relies on its
    // caller holding the lock.
    return getImage(name, null);
  }

  /**
   * @return the icon of that name, or null when the set has none
   */
  public Icon getIcon(String name) {
    return toIcon(getImage(name));
  }

  /**
   * @return the icon of that name in that size, or in the default size when the set has no
   *         other; null when it has none
   */
  public Icon getIcon(String name, int size) {
    Image image;
    // Both lookups run under one lock; toIcon touches no shared state.
    synchronized (this) {
      // The size becomes a folder name, e.g. 2 looks up set/2/name.png.
      image = getImage(name, String.valueOf(size));
      if (image == null)
        image = getImage(name);
    }
    return toIcon(image);
  }

  private Image getImage(String name, String sizeFolder) {
    String path = set + '/' + (sizeFolder == null ? "" : sizeFolder + '/') + name + ".png";
    // Misses are cached as null, and containsKey tells them apart from unknown paths, so a missing
    // image is searched only once.
    if (images.containsKey(path))
      return images.get(path);
    // A relative set name resolves against the package of the anchor, then of this class.
    URL url = anchor == null ? null : anchor.getResource(path);
    if (url == null)
      url = IconManager.class.getResource(path);
    Image image = url == null ? null : new ImageIcon(url).getImage();
    images.put(path, image);
    return image;
  }

  private static Icon toIcon(Image image) {
    // Each call returns a new Icon around the cached image.
    return image == null ? null : new ImageIcon(image);
  }
}
