/*
 * Checks the Swing action layer, one feature per test. It covers actions, commands, menus,
 * toolbars and popup menus that factories build from .properties resources, and contexts that
 * collect elements over the component hierarchy and notify listeners on the event dispatch thread.
 * It also covers asynchronous commands with a progress window and commands whose setters are
 * filled from a context or a parameter map. Factories are fetched by resource name with
 * getInstance, and listeners added through the static factory methods are removed in finally
 * blocks. flush, context and describe are shared with MenuFactoryFaultsTest through a static
 * import.
 */
package com.belsatro.util.swing.action;

import static com.belsatro.util.swing.messaging.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.belsatro.util.progress.ProgressSource;
import com.belsatro.util.swing.action.Context.Ancestors;
import com.belsatro.util.swing.action.Context.Children;
import com.belsatro.util.swing.action.injection.AllArguments;
import com.belsatro.util.swing.action.injection.Argument;
import com.belsatro.util.swing.action.injection.InjectedCommand;
import com.belsatro.util.swing.action.injection.Parameter;
import com.belsatro.util.swing.action.injection.ParameterInjector;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.*;

import org.junit.After;
import org.junit.Test;

/** One test per job of the actions, commands and menus built from .properties files. */
public class ActionJobsTest {

  static final String ACTIONS = "test-actions.properties";
  static final String MENUS = "test-menus.properties";

  @After
  public void closeWindows() throws Exception {
    disposeAllWindows();
  }

  /** Waits until the context changes posted so far have reached their listeners. */
  static void flush() throws Exception {
    // Context changes reach listeners through the event queue, so the first empty task waits for
    // what is already queued and the second for any events those handlers posted in turn.
    onEdt(() -> {});
    onEdt(() -> {});
  }

  static Context context() {
    return Context.install(new JPanel(), Children.NONE, Ancestors.NONE);
  }

  /** "Text" per item, "|" per separator, ">Text" per submenu. */
  static String describe(Component... items) {
    StringBuilder sb = new StringBuilder();
    for (Component c : items) {
      // JMenu is tested before the AbstractButton cast because a menu is itself a button; for the
      // File menu the result is, for example, "Save,|,Open,>More,Zoom".
      sb.append(sb.length() > 0 ? "," : "").append(c instanceof JSeparator ? "|"
          : c instanceof JMenu ? ">" + ((JMenu) c).getText() : ((AbstractButton) c).getText());
    }
    return sb.toString();
  }

  @Test
  public void actionsFromActionsProperties() throws Exception {
    JPanel owner = new JPanel();
    Context ctx = Context.install(owner, Children.NONE, Ancestors.NONE);
    CommandAction save = DefaultActionFactory.getInstance(ACTIONS).getAction(ctx, "save");
    assertEquals("Save", save.getValue(Action.NAME));
    assertEquals("Save the document", save.getValue(Action.SHORT_DESCRIPTION));
    assertEquals("Saves the document to its file", save.getValue(Action.LONG_DESCRIPTION));
    assertEquals(16, ((Icon) save.getValue(Action.SMALL_ICON)).getIconWidth());
    assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), save.getValue(Action.ACCELERATOR_KEY));
    assertEquals(KeyEvent.VK_S, save.getValue(Action.MNEMONIC_KEY));
    // The resource also binds F2 in the owner's window-wide input map, and the key found there
    // must map to the very same action object.
    Object f2 = owner.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("F2"));
    assertSame(save, owner.getActionMap().get(f2));
    // Enablement follows the context: the action stays disabled until the context holds
    // "selected", and the change shows only after flush.
    assertFalse(save.isEnabled());
    ctx.add("selected");
    flush();
    assertTrue(save.isEnabled());
  }

  @Test
  public void commandsFromCommandsProperties() {
    DefaultCommandFactory factory = DefaultCommandFactory.getInstance("test-commands.properties");
    Command save = factory.getCommand("save");
    assertTrue(save instanceof TestCommands.Save);
    // The factory caches commands, so a second lookup returns the same instance.
    assertSame(save, factory.getCommand("save"));
    String[] params = ((AbstractCommand) save).getCommandParameters();
    assertEquals("first second", params[0] + " " + params[1]);
    List<String> failed = new ArrayList<String>();
    CommandCreationListener l = new CommandCreationAdapter() {
      public void creationFailure(NamedCommandFactory f, String message, String resource, Throwable cause) {
        failed.add(resource);
      }
    };
    // The listener is registered on the class rather than on one factory, hence the removal in
    // finally; a missing command yields null and one failure naming its resource key.
    DefaultCommandFactory.addCommandCreationListener(l);
    try {
      assertNull(factory.getCommand("missing"));
    } finally {
      DefaultCommandFactory.removeCommandCreationListener(l);
    }
    assertEquals(Collections.singletonList("missing"), failed);
  }

  @Test
  public void menuComponentsFromMenucomponentsProperties() throws Exception {
    Context ctx = context();
    DefaultMenuComponentFactory factory = DefaultMenuComponentFactory.getInstance(MENUS);
    JMenuBar bar = factory.getMenuBar("main", ctx);
    assertEquals(2, bar.getMenuCount());
    JMenu file = bar.getMenu(0);
    assertEquals('F', file.getMnemonic());
    assertEquals("File", file.getText());
    assertEquals("Save,|,Open,>More,Zoom", describe(file.getMenuComponents()));
    assertEquals("Open", describe(((JMenu) file.getMenuComponent(3)).getMenuComponents()));
    JMenu view = bar.getMenu(1);
    assertEquals("View", view.getText());
    assertTrue(view.getMenuComponent(0) instanceof ActionJCheckboxMenuItem);
    assertTrue(view.getMenuComponent(1) instanceof ActionJRadioMenuItem);
    assertTrue(((JMenuItem) view.getMenuComponent(1)).isSelected());
    assertFalse(((JMenuItem) view.getMenuComponent(2)).isSelected());

    Action print = new AbstractAction("Print") {
      public void actionPerformed(java.awt.event.ActionEvent e) {
      }
    };
    JMenu withPrint = factory.getMenu("file", ctx, new Action[] { print });
    // Extra actions come after the five entries built from the resource, so print lands at index
    // 5.
    assertSame(print, ((JMenuItem) withPrint.getMenuComponent(5)).getAction());

    // Built on the event dispatch thread; the Save entry of the toolbar becomes a
    // NonUglyActionJToggleButton.
    JToolBar toolbar = onEdt(() -> factory.getToolbar("tools", ctx));
    assertEquals("Save", findAll(toolbar, NonUglyActionJToggleButton.class).get(0).getAction().getValue(Action.NAME));
  }

  @Test
  public void popupMenuButtonOpensContextMenu() throws Exception {
    JFrame frame = onEdt(() -> {
      JFrame f = new JFrame();
      JPanel panel = new JPanel();
      Context ctx = Context.install(panel, Children.NONE, Ancestors.NONE);
      panel.add(new PopupMenuButton(ctx, DefaultMenuComponentFactory.getInstance(MENUS), "edit"));
      f.add(panel);
      f.pack();
      f.setVisible(true);
      return f;
    });
    PopupMenuButton button = find(frame, PopupMenuButton.class, b -> true);
    onEdt(() -> button.doClick(0));
    JPopupMenu shown = onEdt(() -> {
      // The popup may live inside the frame or in a window of its own, so every window is searched
      // for a showing popup menu.
      for (Window w : Window.getWindows())
        for (JPopupMenu m : findAll(w, JPopupMenu.class))
          if (m.isShowing())
            return m;
      return null;
    });
    assertEquals("Save,|,>More", describe(shown.getComponents()));
  }

  @Test
  public void contextPropagatesToListenersOnTheEdt() throws Exception {
    JPanel parent = new JPanel();
    JPanel child = new JPanel();
    JLabel label = new JLabel();
    child.add(label);
    parent.add(child);
    Context outer = Context.install(parent, Children.ALL, Ancestors.NONE);
    Context inner = Context.install(child, Children.NONE, Ancestors.NONE);
    // Context.get finds the nearest context above the label, and outer becomes inner's parent
    // because it is installed on the enclosing panel.
    assertSame(inner, Context.get(label));
    assertSame(outer, inner.getParent());
    List<Boolean> heardOnEdt = Collections.synchronizedList(new ArrayList<Boolean>());
    outer.addContextChangeListener(c -> heardOnEdt.add(SwingUtilities.isEventDispatchThread()));
    ContextUtils.bindBeanProperty(inner, label, "text");

    inner.add("hello");
    flush();
    assertEquals(Collections.singletonList(true), heardOnEdt);
    assertEquals("hello", label.getText());
    assertTrue(outer.contains("hello"));
    // Marking the label's context changed sends one more notification up to the outer listener,
    // hence the size of 2 after the next flush.
    assertTrue(Context.changed(label));
    flush();
    assertEquals(2, heardOnEdt.size());
  }

  /** Waits in construct until released, then reports its progress; records the threads it ran on. */
  static class AsyncJob extends AbstractAsyncCommand {
    final int steps;
    /**
     * release holds construct back so the progress window can be caught while the job runs;
     * finished counts done down so the test can wait for the end.
     */
    final CountDownLatch release = new CountDownLatch(1);
    final CountDownLatch done = new CountDownLatch(1);
    /**
     * Volatile because they are written on the worker thread or the event dispatch thread and read
     * on the test thread.
     */
    volatile Thread constructThread;
    volatile Thread finishedThread;
    volatile Object result;

    AsyncJob(int steps) {
      this.steps = steps;
    }

    public boolean checkDeeply(Collection args) {
      return true;
    }

    public boolean canCancel() {
      return false;
    }

    public Object construct(Collection args, ProgressSource source) {
      constructThread = Thread.currentThread();
      try {
        // Waits at most 10 seconds, and an interrupt ends the wait early; either way construct
        // then reports the full step count.
        release.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
      }
      source.getProgress().setValue(steps);
      // Collection.toString turns a list holding "doc" into the result "built [doc]".
      return "built " + args;
    }

    public void finished(Collection args, Object o) {
      finishedThread = Thread.currentThread();
      result = o;
      done.countDown();
    }

    public String getProgressSourceName() {
      return "Async job";
    }

    public int getStepCount(Collection args) {
      return steps;
    }
  }

  @Test
  public void asyncCommandRunsOnWorkerThread() throws Exception {
    AsyncJob job = new AsyncJob(3);
    job.execute(Collections.singletonList("doc"));
    // The progress window takes its title from getProgressSourceName and appears while construct
    // is still blocked.
    JFrame progress = awaitWindow(JFrame.class, f -> "Async job".equals(f.getTitle()), 5000);
    job.release.countDown();
    assertTrue(job.done.await(5, TimeUnit.SECONDS));
    assertNotSame(Thread.currentThread(), job.constructThread);
    assertTrue(onEdt(() -> job.finishedThread == Thread.currentThread()));
    assertEquals("built [doc]", job.result);
    awaitDisposed(progress, 5000);

    AsyncJob sync = new AsyncJob(3);
    // Released beforehand so construct does not wait on the calling thread.
    sync.release.countDown();
    sync.executeSynchronously(Collections.singletonList("a"));
    assertSame(Thread.currentThread(), sync.constructThread);
    assertEquals("built [a]", sync.result);
    AsyncJob facade = new AsyncJob(0);
    facade.release.countDown();
    // The facade runs the job, finished included, on the calling thread.
    new SynchronousCommandFacade(facade).execute(Collections.singletonList("b"));
    assertSame(Thread.currentThread(), facade.finishedThread);
    assertEquals("built [b]", facade.result);
  }

  public static class Injected extends InjectedCommand {
    String text;
    Integer number;
    Collection<Object> all;
    String label;
    int width;
    String executedWith;

    /**
     * Required: canExecute fails until the context holds a String.
     */
    @Argument
    public void setText(String text) {
      this.text = text;
    }

    @Argument(optional = true)
    public void setNumber(Integer number) {
      this.number = number;
    }

    /**
     * Receives the whole argument collection, here the context itself.
     */
    @AllArguments
    public void setAll(Collection<Object> all) {
      this.all = all;
    }

    @Parameter
    public void setLabel(String label) {
      this.label = label;
    }

    /**
     * Filled from the parameter named size, converted from the string "12" to the int 12.
     */
    @Parameter(name = "size")
    public void setWidth(int width) {
      this.width = width;
    }

    protected void execute() {
      executedWith = text;
    }

    protected boolean isSelected() {
      return "on".equals(text);
    }
  }

  @Test
  public void injectedCommandGetsArgumentsFromContext() throws Exception {
    Context ctx = Context.create(Children.NONE, Ancestors.NONE);
    Injected command = new Injected();
    ctx.add(7);
    // Only an Integer is present, so the required String argument is missing; once "on" is added,
    // canExecute also injects text, number and the context into the setters.
    assertFalse(command.canExecute(ctx));
    ctx.add("on");
    assertTrue(command.canExecute(ctx));
    assertEquals("on", command.text);
    assertEquals(Integer.valueOf(7), command.number);
    assertSame(ctx, command.all);
    assertTrue(command.isSelected(ctx));
    command.execute(ctx);
    assertEquals("on", command.executedWith);

    Map<String, String> params = Map.of("label", "Hello", "size", "12");
    // The injector looks each parameter up by name through params::get: label by its setter's
    // property name and width by the name given in its annotation.
    ParameterInjector.create(Injected.class).inject(command, params::get);
    assertEquals("Hello 12", command.label + " " + command.width);
  }
}
