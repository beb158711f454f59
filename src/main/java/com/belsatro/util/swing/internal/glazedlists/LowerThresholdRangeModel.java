package com.belsatro.util.swing.internal.glazedlists;

import ca.odell.glazedlists.ThresholdList;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;

/**
 * A {@link BoundedRangeModel} that provides access to the lower threshold of a {@link ThresholdList}
 */
public class LowerThresholdRangeModel extends DefaultBoundedRangeModel implements BoundedRangeModel {
  private static final long serialVersionUID = 1L;
  private ThresholdList target = null;

  /**
   * Creates a new LowerThresholdRangeModel.
   * @param target
   *    the target of this model, not <code>null</code>
   */
  public LowerThresholdRangeModel(ThresholdList target) {
    this.target = target;
  }

  /**
   * {@inheritDoc}
   */
  /* overridden */ @Override
  public int getMaximum() {
    // This model's maximum is the target's upper threshold, so the lower threshold cannot be moved
    // above it.
    target.getReadWriteLock().readLock().lock();
    try {
      return target.getUpperThreshold();
    } finally {
      target.getReadWriteLock().readLock().unlock();
    }
  }

  /**
   * {@inheritDoc}
   */
  /* overridden */ @Override
  public int getValue() {
    target.getReadWriteLock().readLock().lock();
    try {
      return target.getLowerThreshold();
    } finally {
      target.getReadWriteLock().readLock().unlock();
    }
  }

  /**
   * Sets the four BoundedRangeModel properties after forcing
   * the <code>extent</code>, <code>min</code> and <code>max</code>
   * to be legal both individually (<code>Integer.MIN_VALUE &lt;= x &lt;= Integer.MAX_VALUE</code>)
   * and with respect to each other ( <code>min &lt;= value &lt;= value+extent &lt;= max</code>).
   * If the given properties have the same values as the current ones, no
   * ChangeEvent is fired.
   *
   */
  /* overridden */ @Override
  public void setRangeProperties(int newValue, int extent, int min, int max, boolean adjusting) {
    // the value and maximum are written through to the thresholds of the target
    // while holding its write lock

    target.getReadWriteLock().writeLock().lock();
    try {
      // The inputs are clamped in this order. For example, value 12 with min 0 and max 10 raises
      // max to 12, which is then written as the new upper threshold.
      if (min > max) {
        min = max;
      }
      if (newValue > max) {
        max = newValue;
      }
      if (newValue < min) {
        min = newValue;
      }

      // Value and maximum are compared below against the target itself, because getValue and
      // getMaximum read the thresholds.
      boolean valueChanged = !(extent == getExtent() && min == getMinimum() && adjusting == getValueIsAdjusting());

      if (newValue != getValue()) {
        // The thresholds are written before super is called, so the target is already updated when
        // listeners are notified.
        target.setLowerThreshold(newValue);
        valueChanged = true;
      }
      if (max != getMaximum()) {
        target.setUpperThreshold(max);
        valueChanged = true;
      }

      if (valueChanged) {
        // A ChangeEvent fires only if something differed. Listeners run while the write lock is
        // still held.
        super.setRangeProperties(newValue, extent, min, max, adjusting);
      }

    } finally {
      target.getReadWriteLock().writeLock().unlock();
    }
  }
}
