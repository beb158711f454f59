package com.belsatro.util.swing.action;

import java.util.Collection;

/** The command classes that the test commands.properties names. */
public class TestCommands {

  /** Can execute while the arguments hold a String; selected while they hold "selected". */
  public static class Save extends AbstractCommand {
    /**
     * Static and never reset, so the counts carry over between tests.
     */
    static int created;
    static int executed;

    public Save() {
      created++;
    }

    public boolean checkDeeply(Collection args) {
      // Needs at least one argument, and all of them Strings.
      return isArgumentValid(ONE_OR_MORE, String.class, args);
    }

    protected void doExecute(Collection args) {
      executed++;
    }

    public boolean isChecked(Collection args) {
      return args.contains("selected");
    }
  }

  /** Can always execute. */
  public static class Open extends AbstractCommand {
    public boolean checkDeeply(Collection args) {
      return true;
    }

    protected void doExecute(Collection args) {
    }
  }
}
