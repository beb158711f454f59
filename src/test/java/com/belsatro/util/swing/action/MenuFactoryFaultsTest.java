/*
 * Checks the menu component factory, its buttons and items, and the context hierarchy, each on
 * well-formed input. The tests cover prefixed references, entries whose action factory is absent,
 * selection state, buttons without an action, multi-screen buttons before they show, tab and
 * grandchild aggregation, re-parenting and failure reporting. The resource names and the helpers
 * context, describe and flush come from ActionJobsTest.
 */
package com.belsatro.util.swing.action;

import static com.belsatro.util.swing.action.ActionJobsTest.*;
import static com.belsatro.util.swing.messaging.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.belsatro.util.swing.action.Context.Ancestors;
import com.belsatro.util.swing.action.Context.Children;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.junit.Test;

/** Faults of the menu factory, its buttons and items, and the context, each seen on good input. */
public class MenuFactoryFaultsTest {

  @Test
  public void prefixesResolveAgainstTheirOwnResource() throws Exception {
    Context ctx = context();
    DefaultMenuComponentFactory factory = DefaultMenuComponentFactory.getInstance(MENUS);
    // {other.extra} takes the structure "extra" from resource.other
    assertEquals("Save,Open", describe(factory.getMenu("prefixed", ctx).getMenuComponents()));
    // the toolbar popup {>pop} gets its action x.zoom from resource.x
    JToolBar toolbar = onEdt(() -> factory.getToolbar("tools", ctx));
    assertEquals("Zoom", findAll(toolbar, PopupJToggleButton.class).get(0).getAction().getValue(Action.NAME));
  }

  @Test
  public void menuEntryWithoutActionFactoryIsSkipped() throws Exception {
    // Built from the same menus resource, but no key yields an action factory.
    BasicMenuComponentFactory noActions = new BasicMenuComponentFactory(
        getClass().getResourceAsStream(MENUS), MENUS) {
      protected ActionFactory getActionFactory(String key) {
        return null;
      }
    };
    assertEquals(0, noActions.getMenu("recent", context()).getMenuComponentCount());
    // the context menu and the command actions skip such entries too
    assertEquals("|,>More", describe(noActions.getContextMenu("edit", context()).getComponents()));
    assertEquals(0, noActions.getCommandActions("recent", context()).size());
  }

  @Test
  public void selectionReachesBothKindsOfViews() throws Exception {
    Context ctx = context();
    JMenu view = DefaultMenuComponentFactory.getInstance(MENUS).getMenu("view", ctx);
    JMenuItem wrap = (JMenuItem) view.getMenuComponent(0);
    // a plain Swing item, as SwingMenus builds for a CHECKBOX contributor item, follows SELECTED_KEY
    JCheckBoxMenuItem plain = new JCheckBoxMenuItem(wrap.getAction());
    ctx.add("selected");
    flush();
    // The wrapping item reads the action's "checked" value while the plain item follows
    // Action.SELECTED_KEY, so both items show as selected only if the action carries both.
    assertEquals(Boolean.TRUE, wrap.getAction().getValue("checked"));
    assertTrue(wrap.isSelected());
    assertTrue(plain.isSelected());
  }

  @Test
  public void buttonsAndItemsTakeNoAction() throws Exception {
    Action save = DefaultActionFactory.getInstance(ACTIONS).getAction(context(), "save");
    // built without an action, or cleared of it, as a plain Swing button is
    NonUglyActionJToggleButton button = onEdt(() -> new NonUglyActionJToggleButton(null));
    assertNull(button.getAction());
    onEdt(() -> {
      NonUglyActionJToggleButton saving = new NonUglyActionJToggleButton(save);
      saving.setAction(null);
      assertNull(saving.getAction());
    });
    ActionJToggleButton toggle = new ActionJToggleButton(save);
    toggle.setAction(null);
    assertNull(toggle.getAction());
    assertNull(new ActionJCheckboxMenuItem(null).getAction());
  }

  @Test
  public void multiScreenButtonNotShownHasAGraphicsConfiguration() throws Exception {
    Action zoom = new AbstractAction("Zoom") {
      public void actionPerformed(ActionEvent e) {
      }
    };
    zoom.putValue(CommandAction.MULTISCREEN_ABILITY, "true");
    // asked before it is showing, the button answers as any component does
    NonUglyActionJToggleButton button = onEdt(() -> new NonUglyActionJToggleButton(zoom));
    assertTrue(onEdt(() -> button.isValidateGraphicsConfigurationEnabled()));
    // A component without a parent has no graphics configuration, so null is expected for both the
    // button and the icon menu item.
    assertNull(onEdt(() -> button.getGraphicsConfiguration()));
    assertNull(new IconJMenuItem(zoom, true).getGraphicsConfiguration());
  }

  @Test
  public void tabWithoutContextDropsTheActiveChild() throws Exception {
    JTabbedPane tabs = new JTabbedPane();
    JPanel first = new JPanel();
    tabs.addTab("first", first);
    tabs.addTab("second", new JPanel());
    // ACTIVE aggregates only the child context of the selected tab, which starts as first.
    Context pane = Context.install(tabs, Children.ACTIVE, Ancestors.NONE);
    Context.install(first, Children.NONE, Ancestors.NONE).add("first");
    flush();
    assertTrue(pane.contains("first"));
    // the second tab has no context, so the first one's elements leave the pane's
    // aggregation
    onEdt(() -> tabs.setSelectedIndex(1));
    flush();
    assertFalse(pane.contains("first"));
  }

  @Test
  public void grandchildChangeReachesActiveAncestor() throws Exception {
    JPanel top = new JPanel();
    JPanel middle = new JPanel();
    JPanel bottom = new JPanel();
    top.add(middle);
    middle.add(bottom);
    Context outer = Context.install(top, Children.ACTIVE, Ancestors.NONE);
    // Both the middle and the bottom context are made active, since ACTIVE passes on only active
    // children; the flush before the listener is added keeps setup notifications out of heard.
    Context.install(middle, Children.ACTIVE, Ancestors.NONE).setActive(true);
    Context inner = Context.install(bottom, Children.NONE, Ancestors.NONE);
    inner.setActive(true);
    flush();
    List<Context> heard = new ArrayList<Context>();
    outer.addContextChangeListener(heard::add);
    // the outer context aggregates the grandchild through its active child
    inner.add("deep");
    flush();
    assertTrue(outer.contains("deep"));
    // The listener hears the bottom context itself as the changed one, not the middle context in
    // between.
    assertEquals(Collections.singletonList(inner), heard);
  }

  @Test
  public void contextFollowsAMovedPanelWithoutContext() throws Exception {
    JPanel left = new JPanel();
    JPanel right = new JPanel();
    JPanel holder = new JPanel();
    JPanel owner = new JPanel();
    Context leftContext = Context.install(left, Children.ALL, Ancestors.NONE);
    Context rightContext = Context.install(right, Children.ALL, Ancestors.NONE);
    holder.add(owner);
    left.add(holder);
    // Installed after the holder is in left, so the nearest context above the owner is
    // leftContext.
    Context moved = Context.install(owner, Children.NONE, Ancestors.NONE);
    moved.add("moved");
    assertSame(leftContext, moved.getParent());
    // the holder has no context, so moving it takes the owner's context along
    right.add(holder);
    // Checked without flush: the move re-parents the context and updates both aggregations before
    // add returns.
    assertSame(rightContext, moved.getParent());
    assertFalse(leftContext.contains("moved"));
    assertTrue(rightContext.contains("moved"));
  }

  @Test
  public void menuFactoryFailuresReachMenuListeners() {
    List<String> menuFailures = new ArrayList<String>();
    List<String> commandFailures = new ArrayList<String>();
    MenuComponentCreationListener strict = new MenuComponentCreationAdapter() {
      public void creationFailure(NamedMenuComponentFactory f, String comment, String resource, Throwable t) {
        menuFailures.add(comment);
        // Throwing on the first failure checks that the factory still reports its own failure
        // afterwards and returns null instead of passing the exception on.
        if (menuFailures.size() == 1)
          throw new IllegalStateException(comment, t);
      }
    };
    CommandCreationListener commands = new CommandCreationAdapter() {
      public void creationFailure(NamedCommandFactory f, String message, String resource, Throwable cause) {
        commandFailures.add(message);
      }
    };
    DefaultMenuComponentFactory.addMenuComponentCreationListener(strict);
    DefaultCommandFactory.addCommandCreationListener(commands);
    try {
      assertNull(DefaultMenuComponentFactory.getInstance("broken-menus.properties"));
    } finally {
      DefaultMenuComponentFactory.removeMenuComponentCreationListener(strict);
      DefaultCommandFactory.removeCommandCreationListener(commands);
    }
    // The second failure is the factory's own, and the commands it would build report none.
    assertEquals("Could not create DefaultMenuComponentFactory", menuFailures.get(1));
    assertEquals(0, commandFailures.size());
  }
}
