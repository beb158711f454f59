/*
 * Shows a source's progress in its own frame. The constructor registers with the ProgressManager
 * and builds the frame: a custom image-based bar set to the source's current minimum, maximum and
 * value, a note label, and a cancel button when the source allows one. It then centres and shows
 * the frame. Each later event goes to progressChanged, which moves the bar and updates the note,
 * or calls dispose on a finished, aborted or cancelled status. dispose unregisters the listener
 * and closes the frame, and finalize calls it once more.
 */
package com.belsatro.util.progress;

import com.belsatro.util.swing.messaging.dialog.DefaultTextResources;
import com.belsatro.util.swing.IconManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A ProgressEventListener that forwards the recieved ProgessEvent to a JFrame
 * including a progress bar and eventual a cancel-button.
 * 
 */
public class BlueLineProgressEventListener extends DefaultProgressEventListener {
  private JFrame frame;

  private BlueLineProgressBar blPb;
  
  private JLabel noteLabel;

  public BlueLineProgressEventListener(ProgressSource source) {
    // The listener is registered before blPb exists; any event that arrives before the bar is
    // assigned is skipped by the null check in progressChanged.
    ProgressManager.getInstance().addProgressEventListener(this, source, "progressChanged|statusChanged");
    frame = new JFrame();
 
    // initialize ProgessBar...
    int min = source.getProgress().getMinimum();
    int max = source.getProgress().getMaximum();
    int cur = source.getProgress().getValue();
    blPb = new BlueLineProgressBar(min, max, cur);
    frame.getContentPane().add(blPb,BorderLayout.NORTH);
    
    // initialize Note-Label
    noteLabel = new JLabel(source.getProgress().getNote(), SwingConstants.CENTER);
    frame.getContentPane().add(noteLabel, BorderLayout.CENTER);
    
    if(source.canCancel()) {
      // ...and the Cancel-Button...
      JButton cancelButton = new JButton(DefaultTextResources.getString("progress.cancel"));
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // This only asks the source to cancel. The frame stays open until a status event saying
          // cancelled, finished or aborted reaches progressChanged.
          source.cancel();
        }
      });
      frame.getContentPane().add(cancelButton, BorderLayout.SOUTH);
    }
    
    frame.setTitle(source.getProgressSourceName());
    frame.pack();

    // Dieses Verfahren liefert immer den primaeren Bildschirm.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the packed frame on the primary screen, lifted 50 pixels. For example, a 1920x1080
    // screen and a 300x100 frame give x = 960 - 150 = 810 and y = 540 - 50 - 50 = 440.
    frame.setLocation((int) screen.getWidth() / 2 - (int) frame.getSize().getWidth() / 2,
        (int) screen.getHeight() / 2 - (int) frame.getSize().getHeight() / 2 - 50);
    frame.setVisible(true);
    frame.toFront();
  }

  /**
   * Show the progress-events in the progress bar.
   * @param e
   */
  public void progressChanged(ProgressEvent e) {
    if (null != blPb){
      // Any other event type counts as a status change. Statuses other than the three ending ones
      // leave the frame as it is.
      if(e.getEventType().equals("progressChanged")) {
        blPb.setStepValue(e.getProgress().getValue());
        noteLabel.setText(e.getSource().getProgress().getNote());
      } else { // routine for statuschanged
        if(e.getStatus().equals("finished")) dispose();
        else if(e.getStatus().equals("aborted")) dispose();
        else if(e.getStatus().equals("cancelled")) dispose();
      }
    }
  }
  
  private void dispose() {
    // Unregistering first keeps further events away from a disposed frame. This method can run
    // twice, once from a status event and again from finalize.
    ProgressManager.getInstance().removeProgressEventListener(this);
    if (null != frame) {
      frame.dispose();
    }
  }

  protected void finalize() throws Throwable {
    dispose();
    super.finalize();
  }
  
  /**
   * Special BlueLine progress bar as a JComponent.
   */
  public class BlueLineProgressBar extends JComponent {
    private Image progressImage;

    private Dimension prefSize = null;

    private int minValue = 0, maxValue = 100, stepValue = 0;

    private boolean isFinished = false;

    private static final String percentStr = " %";

    private static final String theEndStr = "Fertig";

    public BlueLineProgressBar() {
      super();
      // The image may be null. Then setImage does nothing, prefSize stays null, and
      // getPreferredSize falls back to the current size.
      progressImage = IconManager.getInstance(BlueLineProgressEventListener.class, "common-icons").getImage("progressBar");
      setBackground(Color.lightGray);
      setEnabled(false);
      setImage();
    }

    public BlueLineProgressBar(int min, int max, int actValue) {
      this();
      setAllValues(min, max, actValue);
    }

    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    public Dimension getPreferredSize() {
      if (progressImage != null && prefSize != null)
        return prefSize;
      else
        return getSize();
    }

    public void makeAStep() {
      if (stepValue < maxValue) {
        stepValue++;
        if (stepValue == maxValue)
          isFinished = true;
        repaint();
      }
    }

    /**
     * Paints the progress bar.
     * @param g graphics of the panel
     */
    public void paint(Graphics g) {
      Dimension d = getSize();
      // leeren Bereich am rechten Rand des Panels definieren
      int emptyArea = d.width / 5;
      // The right fifth of the width is kept for the text. With a width of 250, emptyArea is 50,
      // so the bar spans 200 with quarter marks every 50. Value 40 in 0..100 gives step = round(40
      // * 2.0) = 80, and "40 %" is drawn at x = 225.
      d.width = d.width - emptyArea;
      int aQuarter = d.width / 4;
      // leeren Bereich loeschen
      g.setColor((Color) javax.swing.UIManager.get("Label.background"));
      // vorwaerts seit dem Anfang zaehlen
      int step = Math.round((stepValue - minValue) * (1.0f * d.width / (maxValue - minValue)));
      // das progression image drucken und den Rest des Panels fuellen
      if (progressImage != null) {
        g.drawImage(progressImage, 0, 5, this);
        // Covers the image from step to the panel's right edge in the label background colour, so
        // only the part left of step stays visible.
        g.fillRect(step, 4, d.width + emptyArea - step, d.height - 9);
      }
      // Panel fuer Dekorierung vorbereiten
      g.setColor(SystemColor.controlShadow);
      // linkes Ende dekorieren
      g.drawLine(0, 0, 0, d.height);
      g.drawLine(0, 0, 3, 0);
      g.drawLine(0, d.height - 1, 3, d.height - 1);
      // in Viertel unterteilen
      g.drawLine(aQuarter, 0, aQuarter, d.height);
      g.drawLine(aQuarter * 2, 0, aQuarter * 2, d.height);
      g.drawLine(aQuarter * 3, 0, aQuarter * 3, d.height);
      // rechtes Ende dekorieren
      g.drawLine(d.width, 0, d.width, d.height);
      g.drawLine(d.width, 0, d.width - 3, 0);
      g.drawLine(d.width, d.height - 1, d.width - 3, d.height - 1);

      // vorbereitungen fuer Text
      g.setColor(Color.black);
      if (isFinished)
        g.drawString(theEndStr, d.width + emptyArea / 2, d.height - 3);
      else {
        // Integer division truncates: 2 of 3 steps shows 66 %, not 67 %.
        int percent = 100 * (stepValue - minValue) / (maxValue - minValue);
        g.drawString(percent + percentStr, d.width + emptyArea / 2, d.height - 3);
      }

      super.paint(g);
    }

    public void setAllValues(int min, int max, int actValue) {
      // The whole update is skipped when actValue lies outside min..max. For example, (0, 100,
      // 150) keeps the old range and value.
      if ((min <= actValue) && (actValue <= max)) {
        this.minValue = min;
        this.maxValue = max;
        this.stepValue = actValue;
        if (actValue == max)
          isFinished = true;
        else
          isFinished = false;
        repaint();
      }
    }

    private void setImage() {
      if (progressImage != null) {
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(progressImage, 0);
        try {
          // Blocks until the image is loaded so that getWidth and getHeight below give real sizes.
          // An exception is swallowed and sizing goes on regardless.
          mt.waitForAll();
        } catch (Exception ex) {
          //
        }
        mt.removeImage(progressImage);
        mt = null;
        // The 10 extra pixels of height fit the image, which paint draws 5 pixels down. This size
        // becomes the fixed preferred and minimum size.
        setSize(progressImage.getWidth(this), progressImage.getHeight(this) + 10);
        prefSize = getSize();
        invalidate();
        validate();
        repaint();
      }
    }

    public void setStepValue(int step) {
      // A step outside minValue..maxValue is dropped. Moving back below the maximum switches the
      // text from theEndStr to a percentage again.
      if ((minValue <= step) && (step <= maxValue)) {
        this.stepValue = step;
        if (step == maxValue)
          isFinished = true;
        else
          isFinished = false;
        repaint();
      }
    }
  }
}
