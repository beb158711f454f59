/*
 * Shows a fixed-size dialog holding a label, the progress bar taken from the source's progress,
 * and a cancel button if the source allows one. The constructor registers with the ProgressManager
 * and shows the dialog. progressChanged closes it on a finished, aborted or cancelled status and
 * otherwise copies the source's current note into the label. actionPerformed forwards cancel
 * clicks to the source.
 */
package com.belsatro.util.progress;

import com.belsatro.util.swing.messaging.dialog.DefaultTextResources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * A basic Cancel-Dialog for showing the progress.
 * 
 */
public class DefaultProgressDialog extends DefaultProgressEventListener implements ActionListener {
  private JProgressBar progressBar;

  private JDialog dialog;

  private JButton cancelButton;

  private JLabel label;

  private ProgressSource source;

  public DefaultProgressDialog(ProgressSource source, String labelText) {
    ProgressManager.getInstance().addProgressEventListener(this, source, "progressChanged|statusChanged");
    this.dialog = new JDialog();
    this.source = source;

    // The bar is not created here and this class never sets its value. It moves only through
    // whatever updates the source's progress.
    this.progressBar = source.getProgress().getProgressBar();
    this.label = new JLabel(labelText, SwingConstants.CENTER);
    
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    JPanel pane = new JPanel(layout);

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(5, 5, 5, 5);

    constraints.gridheight = 1;
    constraints.gridwidth = 3;
    constraints.gridx = 1;
    constraints.gridy = 1;
    pane.add(this.label, constraints);

    constraints.gridheight = 1;
    constraints.gridwidth = 3;
    constraints.gridx = 1;
    constraints.gridy = 2;
    JPanel progressPane= new JPanel();
    progressPane.add(progressBar);
    progressPane.setPreferredSize(new Dimension(160, 30));
    pane.add(progressPane, constraints);
    
    if(source.canCancel()) {
      cancelButton = new JButton(DefaultTextResources.getString("progress.cancel"));
      cancelButton.addActionListener(this);
      constraints.gridheight = 1;
      constraints.gridwidth = 1;
      // The label and the bar span three columns starting at column 1. The button therefore sits
      // in column 3, anchored east, under their right end.
      constraints.gridx = 3;
      constraints.gridy = 3;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0.5d;
      constraints.weighty = 0.5d;
      constraints.anchor = GridBagConstraints.EAST;
      pane.add(cancelButton, constraints);
    }
    
    dialog.getContentPane().add(pane);
    dialog.setSize(250,130);

    // Dieses Verfahren liefert immer den primaeren Bildschirm.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the 250x130 dialog, lifted 50 pixels, but never above y = 50. On a 1920x1080 screen
    // this gives x = 835 and y = 425. On a screen only 200 high, (200 - 130) / 2 - 50 = -15, so y
    // becomes 50.
    dialog.setLocation((screen.width - dialog.getSize().width) / 2, Math.max(50, (screen.height - dialog.getSize().height) / 2
        - 50));
    dialog.setVisible(true);
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    System.out.println(e.getSource().toString());
    // A click only requests cancellation. The dialog closes when a cancelled status later arrives
    // in progressChanged.
    if(cancelButton == e.getSource()) {
      source.cancel();
    }
  }

  public void progressChanged(ProgressEvent e) {
    // Only the status is checked, not the event type. Any status other than the three ending ones
    // just refreshes the label from the source's current note.
    if(e.getStatus().equals("finished")) {
      if (null != dialog)
        dialog.dispose();
    } else if (e.getStatus().equals("aborted")) {
      if (null != dialog) {
        dialog.dispose();
      }
    } else if (e.getStatus().equals("cancelled")) {
      if (null != dialog) {
        dialog.dispose();
      }
    } else {
      label.setText(source.getProgress().getNote());
    }
    System.out.println("");
  }
}
