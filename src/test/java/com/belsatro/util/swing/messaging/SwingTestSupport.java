package com.belsatro.util.swing.messaging;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Helpers for the Swing tests of messaging and progress: find windows and components as a user
 * would see them, press buttons on the event dispatch thread, and keep preferences in memory.
 */
public final class SwingTestSupport {

  public static final String TEST_BUNDLE = "com.belsatro.util.swing.messaging.testMessages";

  private SwingTestSupport() {
  }

  /** Runs the code on the event dispatch thread and returns its result. */
  public static <T> T onEdt(Callable<T> code) throws Exception {
    // invokeAndWait throws an Error when called on the EDT, so the code runs directly.
    if (SwingUtilities.isEventDispatchThread()) {
      return code.call();
    }
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> failure = new AtomicReference<Exception>();
    // Exceptions are caught inside and stored so the caller gets the original one.
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(code.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null) {
      throw failure.get();
    }
    // null when the code returns null, as the Runnable overload always does.
    return result.get();
  }

  public static void onEdt(Runnable code) throws Exception {
    onEdt(() -> {
      code.run();
      return null;
    });
  }

  /** Waits until a showing window of the given class that matches the condition appears. */
  public static <T extends Window> T awaitWindow(Class<T> type, Predicate<T> condition, long timeoutMillis)
      throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end) {
      // The window list is read on the EDT each round, while the 20 ms waits happen on the
      // caller's thread.
      T found = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (type.isInstance(w) && w.isShowing() && condition.test(type.cast(w))) {
            return type.cast(w);
          }
        }
        return null;
      });
      if (found != null) {
        return found;
      }
      Thread.sleep(20);
    }
    // Reaching the deadline fails the test as an assertion.
    throw new AssertionError("no showing " + type.getSimpleName() + " appeared within " + timeoutMillis + " ms");
  }

  public static <T extends Window> T awaitWindow(Class<T> type, long timeoutMillis) throws Exception {
    return awaitWindow(type, w -> true, timeoutMillis);
  }

  /** Waits until the window has been disposed. */
  public static void awaitDisposed(Window window, long timeoutMillis) throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end) {
      // isDisplayable turns false once the window has been disposed.
      if (!onEdt(() -> window.isDisplayable())) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("window " + window.getName() + " is still open after " + timeoutMillis + " ms");
  }

  /** All components of the given class below the root (the root included), in tree order. */
  public static <T extends Component> List<T> findAll(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    collect(root, type, found);
    return found;
  }

  private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
    if (type.isInstance(c)) {
      found.add(type.cast(c));
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        collect(child, type, found);
      }
    }
  }

  /** The single component of the given class below the root that matches the condition. */
  public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> condition) throws Exception {
    List<T> matches = new ArrayList<T>();
    // The tree is walked on the EDT; the condition then runs on the calling thread.
    for (T c : onEdt(() -> findAll(root, type))) {
      if (condition.test(c)) {
        matches.add(c);
      }
    }
    // Zero or several matches both fail, so an ambiguous text never presses a button by chance.
    if (matches.size() != 1) {
      throw new AssertionError("expected one " + type.getSimpleName() + " but found " + matches.size());
    }
    return matches.get(0);
  }

  /** The button with exactly this text below the root. */
  public static AbstractButton button(Component root, String text) throws Exception {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  /** Presses the button with this text, as a click of the user would, on the event dispatch thread. */
  public static void click(Component root, String text) throws Exception {
    AbstractButton b = button(root, text);
    // doClick(0) presses with no visible press delay and fires the action listeners at once.
    onEdt(() -> b.doClick(0));
  }

  /** Closes every window that is left, so one test's windows do not meet the next test. */
  public static void disposeAllWindows() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  /**
   * Takes every listener and the preference store off both message managers (the one of
   * com.belsatro.util.swing.messaging and the one of com.belsatro.util.messaging), so that each test
   * starts from a clean messaging system.
   */
  public static void resetMessaging() {
    for (Object l : MessageManager.getListenerList()) {
      MessageManager.removeMessageListener((MessageListener) l);
    }
    for (Object l : com.belsatro.util.messaging.MessageManager.getListenerList()) {
      com.belsatro.util.messaging.MessageManager.removeMessageListener((MessageListener) l);
    }
    // Without a store no test reads preferences left by another.
    MessageManager.setPreferenceStore(null);
    com.belsatro.util.messaging.MessageManager.setPreferenceStore(null);
  }

  /** A fresh, empty preferences node that lives in memory only. */
  public static Preferences memoryPreferences() {
    // Null parent and empty name make a root node, as AbstractPreferences requires for roots.
    return new MemoryPreferences(null, "");
  }

  /**
   * Everything lives in the two maps, so sync and flush have nothing to do.
   */
  private static final class MemoryPreferences extends AbstractPreferences {
    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, MemoryPreferences> children = new HashMap<String, MemoryPreferences>();

    MemoryPreferences(MemoryPreferences parent, String name) {
      super(parent, name);
    }

    @Override
    protected void putSpi(String key, String value) {
      values.put(key, value);
    }

    @Override
    protected String getSpi(String key) {
      return values.get(key);
    }

    @Override
    protected void removeSpi(String key) {
      values.remove(key);
    }

    @Override
    protected void removeNodeSpi() {
    }

    @Override
    protected String[] keysSpi() {
      return values.keySet().toArray(new String[0]);
    }

    @Override
    protected String[] childrenNamesSpi() {
      return children.keySet().toArray(new String[0]);
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
      // Kept in children so that childrenNamesSpi lists the new node.
      return children.computeIfAbsent(name, n -> new MemoryPreferences(this, n));
    }

    @Override
    protected void syncSpi() {
    }

    @Override
    protected void flushSpi() {
    }
  }
}
