package com.belsatro.util.swing.internal;

import ca.odell.glazedlists.matchers.Matcher;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Static helpers only; the constructor is private so the class is never instantiated.
 */
public class Containers {
  private Containers() {
    /* Hide public constructor */
  }

  /**
   * Finds all children of the given container that are of type 'T' using an
   * optional matcher that filters out possible matches.
   * <p>
   * <i>Note:</i> This method wades inside all Components which is
   * slightly dangerous and should not be used in production code.
   * 
   * @param container
   *          the base container to check children of
   * @param clazz
   *          the type of children to search for
   * @param matcher
   *          a matcher to further select the positive results
   * @return a List of all matching children
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> getChildrenOfType(Container container, Class<T> clazz, Matcher<T> matcher) {
    List<T> result = new ArrayList<T>();

    Component[] components;
    // A JMenu's items are reached through getMenuComponents, not getComponents.
    if (container instanceof JMenu) {
      components = ((JMenu) container).getMenuComponents();
    } else {
      components = container.getComponents();
    }

    for (Component component : components) {
      // A component that matches is not searched further, so matches nested inside it are never
      // returned. A component of the right type that the matcher rejects is still descended into
      // if it is a JComponent. Only JComponent children are searched, so plain AWT containers are
      // not.
      if (clazz.isAssignableFrom(component.getClass()) && (null == matcher || matcher.matches((T) component))) {
        result.add((T) component);
      } else if (component instanceof JComponent) {
        result.addAll(getChildrenOfType((JComponent) component, clazz, matcher));
      }
    }
    return result;
  }

  /**
   * Finds all children of the given container that are of the given type.
   * <p>
   * <i>Note:</i> This method wades inside all Components which is
   * slightly dangerous and should not be used in production code.
   * 
   * @param container
   *          the base container to check children of
   * @param clazz
   *          the type of children to search for
   * @return a List of all matching children
   */
  public static <T> List<T> getChildrenOfType(Container container, Class<T> clazz) {
    return getChildrenOfType(container, clazz, null);
  }

  /**
   * Gets the first matching child of type 'T' using an
   * optional matcher that filters out possible matches.
   * <p>
   * <i>Note:</i> This method wades inside all Components which is
   * slightly dangerous and should not be used in production code.
   * 
   * @param container
   *          the base container to check children of
   * @param clazz
   *          the type of children to search for
   * @param matcher
   *          a matcher to further select the positive results
   * @return the first matching child or null if nothing was found
   */
  @SuppressWarnings("unchecked")
  public static <T> T getFirstChildOfType(Container container, Class<T> clazz, Matcher<T> matcher) {
    // Same traversal as getChildrenOfType, but stops at the first hit in depth-first order.
    T result = null;

    Component[] components;
    if (container instanceof JMenu) {
      components = ((JMenu) container).getMenuComponents();
    } else {
      components = container.getComponents();
    }

    for (Component component : components) {
      if (clazz.isAssignableFrom(component.getClass()) && (null == matcher || matcher.matches((T) component))) {
        result = (T) component;
      } else if (component instanceof JComponent) {
        result = getFirstChildOfType((JComponent) component, clazz, matcher);
      }
      // A null result from a subtree means nothing was found there, so the loop moves on to the
      // next sibling.
      if (result != null) {
        return result;
      }
    }
    return result;
  }

  /**
   * Gets the first matching child of type 'T' of the given container.
   * <p>
   * <i>Note:</i> This method wades inside all Components which is
   * slightly dangerous and should not be used in production code.
   * 
   * @param container
   *          the base container to check children of
   * @param clazz
   *          the type of children to search for
   * @return the first matching child or null if nothing was found
   */
  public static <T> T getFirstChildOfType(Container container, Class<T> clazz) {
    return getFirstChildOfType(container, clazz, null);
  }

  /**
   * Prints the component hierarchy of this container in a parsable form. This is
   * handy inside the debugger for checking the widget tree.
   * <p>
   * <b>Warning:</b> Do not use this inside production code. For code
   * introspection in UI components use the {@link Matcher interface}.
   * 
   * @param container
   *          the container from which to print the hierarchy
   * @return the hierarchy as a String
   */
  public static String printComponentHierarchy(Container container) {
    StringBuilder buffer = new StringBuilder();
    // The static type is Container, so the Container overload is chosen here even for a
    // JComponent. The root therefore gets no leading line separator.
    addComponentHierarchy(container, buffer, 0);
    return buffer.toString();
  }

  /**
   * Indentation is three spaces per level, e.g. 6 spaces at level 2. Every line except the first
   * in the buffer is preceded by the platform line separator.
   */
  protected static void addComponentHierarchy(JComponent component, StringBuilder buffer, int level) {
    String indent = "";
    for (int i = 0; i < level; i++) {
      indent += "   ";
    }

    if (buffer.length() > 0) {
      buffer.append(System.getProperty("line.separator"));
    }
    buffer.append(indent);
    buffer.append(componentToString(component));

    for (Component comp : component.getComponents()) {
      if (comp instanceof JComponent) {
        addComponentHierarchy((JComponent) comp, buffer, level + 1);
      }
    }
  }

  protected static void addComponentHierarchy(Container component, StringBuilder buffer, int level) {
    String indent = "";
    for (int i = 0; i < level; i++) {
      indent += "   ";
    }

    buffer.append(indent);
    buffer.append(componentToString(component));

    for (Component comp : component.getComponents()) {
      if (comp instanceof JComponent) {
        addComponentHierarchy((JComponent) comp, buffer, level + 1);
      }
    }
  }

  protected static String componentToString(Component component) {
    StringBuilder sb = new StringBuilder();
    // The class name is followed by '@' and the hash code in hex.
    sb.append(component.getClass().getName() + '@' + Integer.toHexString(component.hashCode()));

    // Public no-argument methods found by name. A null here means the component has no such
    // method, and that part is skipped.
    Method getTitel = getMethod(component.getClass(), "getTitle");
    Method getText = getMethod(component.getClass(), "getText");
    Method getValue = getMethod(component.getClass(), "getValue");

    String name = component.getName();
    if (name != null && name.length() > 0) {
      sb.append(" (name='");
      sb.append(name);
      sb.append("')");
    }

    if (getTitel != null) {
      try {
        // A non-String result throws ClassCastException before anything is appended, so the part
        // is dropped as a whole.
        name = (String) getTitel.invoke(component);
        sb.append(" (titel='");
        sb.append(name);
        sb.append("')");
      } catch (Exception e) {
        // ok, skip
      }
    }

    if (getText != null) {
      try {
        name = (String) getText.invoke(component);
        // Text longer than 255 characters is cut to 255 and " [...]" is appended. A null text
        // throws here and the part is skipped.
        if (name.length() > 255) {
          name = name.substring(0, 255) + " [...]";
        }
        sb.append(" (text='");
        sb.append(name);
        sb.append("')");
      } catch (Exception e) {
        // ok, skip
      }
    }

    if (getValue != null) {
      try {
        Object value = getValue.invoke(component);
        sb.append(" (value='");
        sb.append(value);
        sb.append("')");
      } catch (Exception e) {
        // ok, skip
      }
    }
    return sb.toString();
  }

  /**
   * Returns null on any lookup failure instead of throwing.
   */
  protected static Method getMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
    try {
      return clazz.getMethod(methodName, paramTypes);
    } catch (Exception e) {
      // OK, ignore this error (and do nothing) 
      return null;
    }
  }
}
