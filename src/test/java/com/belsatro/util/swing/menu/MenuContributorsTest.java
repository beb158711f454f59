/*
 * Builds one popup menu from three contributors and checks the order of its items. A plain lambda
 * adds one action with no group. A factory contributor adds the open and save actions in the edit
 * group. A submenu contributor puts an item under a "More" submenu in the settings group. Each
 * contributor writes through its own BasicMenuBuilder into one shared menu model. SwingMenus then
 * turns the model into a JPopupMenu, which is flattened to text for comparison.
 */
package com.belsatro.util.swing.menu;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.action.DefaultActionFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.junit.Test;

public class MenuContributorsTest {

  /**
   * An action that does nothing; only its name matters, as the item text.
   */
  static Action action(String name) {
    return new AbstractAction(name) {
      public void actionPerformed(ActionEvent e) {
      }
    };
  }

  /**
   * Flattens a menu to text: items by their text, separators as "|", submenus as text[children],
   * all joined by commas.
   */
  static String describe(JComponent menu) {
    StringBuilder sb = new StringBuilder();
    // A JMenu keeps its items in its popup, so getComponents would not list them.
    Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
    for (Component c : items) {
      // Any component that is neither a separator nor a submenu is read as a JMenuItem.
      sb.append(sb.length() > 0 ? "," : "").append(c instanceof JSeparator ? "|"
          : c instanceof JMenu ? ((JMenu) c).getText() + "[" + describe((JMenu) c) + "]" : ((JMenuItem) c).getText());
    }
    return sb.toString();
  }

  @Test
  public void contributorsBuildPopupMenuInGroupOrder() throws Exception {
    Context context = Context.install(new JPanel(), Context.Children.NONE, Context.Ancestors.NONE);
    // Minimal context: no triggering event, and the context-menu type.
    ContributionContext contribution = new ContributionContext() {
      public EventObject getEvent() {
        return null;
      }

      public Context getContext() {
        return context;
      }

      public String getMenuType() {
        return TYPE_CONTEXT_MENU;
      }
    };
    MenuContributor plain = (c, builder) -> builder.installAction(action("Plain"));
    // The keys open and save are resolved through the factory for test-actions.properties; the
    // assertion expects the texts Open and Save.
    ActionFactoryMenuContributor fromFactory = new ActionFactoryMenuContributor(
        DefaultActionFactory.getInstance("test-actions.properties"), "open", "save");
    fromFactory.setGroup(MenuBuilder.GROUP_EDIT);
    AbstractSubmenuContributor submenu = new AbstractSubmenuContributor() {
      protected void doContribute(ContributionContext c, MenuBuilder builder) {
        builder.installAction(action("Inner"));
      }
    };
    // The submenu gets the ID "more", sits in the settings group and takes its text from the More
    // action.
    submenu.setTargetSubmenu(MenuBuilder.GROUP_SETTINGS, "more", action("More"));

    BasicMenuBuilder.Menu model = new BasicMenuBuilder.Menu("popup", null, null);
    for (MenuContributor contributor : new MenuContributor[] { plain, fromFactory, submenu }) {
      // Each contributor gets its own builder, but all of them share the one model.
      contributor.contribute(contribution, new BasicMenuBuilder(contributor, model));
    }
    JPopupMenu popup = onEdt(() -> SwingMenus.createPopupMenu(model));
    // Plain was contributed first but comes out last, so the order follows the groups and not the
    // order of contribution. Separators mark each change of group.
    assertEquals("Open,Save,|,More[Inner],|,Plain", describe(popup));
  }
}
