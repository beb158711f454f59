package com.belsatro.util.swing;

import java.awt.Frame;

/**
 * Supplies the Frame that modal dialogs use as their owner.
 */
public interface ModalDialogOwnerProvider
{
  /**
   * get an frame which should be the modal dialog parent
   * @return a frame for dialog to use as owner frame
   */
  public Frame getModalDialogOwner();
}
