/*
 * Builds and shows a demo window on the event dispatch thread, wiring library parts together in a
 * set order. Message handling is registered with MessageManager first, so the dialog listener can
 * show any message raised later. A Context installed on the content panel is handed to the menu
 * factory, which builds the menu bar from a properties resource. LibraryModule feeds a
 * FlexibleTree from a fixed table of labels. The info bar is linked to the shared logging
 * configuration before the closing warning is logged.
 */
package com.belsatro.util.example;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.config.LoggingConfiguration;
import com.belsatro.util.swing.action.AbstractCommand;
import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.action.DefaultMenuComponentFactory;
import com.belsatro.util.swing.flextree.FlexibleTree;
import com.belsatro.util.swing.flextree.TreeContentProvider;
import com.belsatro.util.swing.flextree.TreeLabelProvider;
import com.belsatro.util.swing.infobar.QualifiedLoggingBridge;
import com.belsatro.util.swing.infobar.RollingMessagePanel;
import com.belsatro.util.swing.messaging.DefaultMessageFactory;
import com.belsatro.util.swing.messaging.MessageManager;
import com.belsatro.util.swing.messaging.dialog.DefaultDialogMessageListener;

/**
 * Example of the library: a frame whose menu bar comes from menucomponents.properties, a
 * FlexibleTree with one module, and an info bar that shows a logged warning.
 */
public class Example {

  /**
   * A class-path prefix ending in a slash, so a resource file name can be appended to it directly.
   */
  static final String RESOURCES = "com/belsatro/util/example/";

  public static void main(String[] args) {
    // Every component is created inside showFrame, so all Swing work runs on the event dispatch
    // thread.
    SwingUtilities.invokeLater(Example::showFrame);
  }

  static void showFrame() {
    MessageManager.addMessageFactory(new DefaultMessageFactory("com.belsatro.util.example.messages"));
    MessageManager.addMessageListener(DefaultDialogMessageListener.getInstance());

    JFrame frame = new JFrame("belsatro-util Beispiel");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel content = new JPanel(new BorderLayout());
    frame.setContentPane(content);
    // The same context is passed to getMenuBar below, so the menu items work on this panel's
    // context.
    Context context = Context.install(content, Context.Children.ALL, Context.Ancestors.NONE);
    frame.setJMenuBar(DefaultMenuComponentFactory.getInstance(RESOURCES + "menucomponents.properties")
        .getMenuBar("main", context));

    FlexibleTree tree = new FlexibleTree();
    tree.addModule(new LibraryModule());
    // The input matches the root case of LibraryModule.getChildren; any other input would show no
    // children.
    tree.setInput("Bibliothek");
    tree.expandAll();
    frame.add(new JScrollPane(tree), BorderLayout.CENTER);

    RollingMessagePanel infoBar = RollingMessagePanel.createForStatusBar();
    QualifiedLoggingBridge.install(LoggingConfiguration.getInstance(), infoBar);
    frame.add(infoBar, BorderLayout.SOUTH);

    frame.setSize(520, 360);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    // Logged last: a qualified logger hands warnings to LoggingConfiguration.getInstance(), the
    // configuration the bridge was installed on.
    LoggerFactory.getQualifiedLogger(Example.class).warn("Das Beispiel zeigt eine Warnung in der Infoleiste.");
  }

  /** The command of the "Info" menu item: shows the message named by its first parameter. */
  public static class ShowMessageCommand extends AbstractCommand {

    /**
     * Accepts any argument collection.
     */
    public boolean checkDeeply(Collection args) {
      return true;
    }

    protected void doExecute(Collection args) {
      // The message name is the command's first parameter, with null as the default when there is
      // none.
      MessageManager.displayMessage(getAssociatedComponent(args), getCommandParameter(0, null));
    }
  }

  /** The tree's one module: the library's areas and a few of their classes. */
  static class LibraryModule implements TreeContentProvider, TreeLabelProvider {

    /**
     * Matches on the text of the last path component; an unlisted label (or a null component,
     * which becomes "null") gets an empty list and is a leaf.
     */
    public EventList<?> getChildren(TreePath p) {
      switch (String.valueOf(p.getLastPathComponent())) {
        case "Bibliothek": return GlazedLists.eventListOf("Meldungen", "Fortschritt", "Aktionen", "Infoleiste");
        case "Meldungen": return GlazedLists.eventListOf("MessageManager", "DefaultMessageDialog");
        case "Fortschritt": return GlazedLists.eventListOf("ProgressManager", "ProgressAndStatusBar");
        case "Aktionen": return GlazedLists.eventListOf("CommandAction", "DefaultMenuComponentFactory");
        case "Infoleiste": return GlazedLists.eventListOf("RollingMessagePanel", "QualifiedLoggingBridge");
        default: return GlazedLists.eventListOf();
      }
    }

    public boolean hasChildren(TreePath p) {
      // Builds the child list again, so this is true only for "Bibliothek" and its four areas.
      return !getChildren(p).isEmpty();
    }

    public void updateLabel(TreePath p, StyledDocument doc) throws BadLocationException {
      // Writes the node's own text as the whole label, at offset 0 of the document.
      doc.insertString(0, String.valueOf(p.getLastPathComponent()), null);
    }
  }
}
