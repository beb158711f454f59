package com.belsatro.util.swing.internal.glazedlists;

import ca.odell.glazedlists.ThresholdList;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;

/**
 * A {@link BoundedRangeModel} that provides access to the upper threshold of a {@link ThresholdList}
 */
public class UpperThresholdRangeModel extends DefaultBoundedRangeModel implements BoundedRangeModel {
  private static final long serialVersionUID = 1L;
  private ThresholdList target = null;

  /**
   * Creates a new UpperThresholdRangeModel.
   * @param target
   *    the target of this model, not <code>null</code>
   */
  public UpperThresholdRangeModel(ThresholdList target) {
    this.target = target;
  }

  /**
   * {@inheritDoc}
   */
  /* overridden */ @Override
  public int getMinimum() {
    // This model's minimum is the target's lower threshold, so the upper threshold cannot be moved
    // below it.
    target.getReadWriteLock().readLock().lock();
    try {
      return target.getLowerThreshold();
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
      return target.getUpperThreshold();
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
    // the minimum and value are written through to the thresholds of the target
    // while holding its write lock

    target.getReadWriteLock().writeLock().lock();
    try {
      // The inputs are clamped in this order. For example, value 3 with min 5 and max 10 lowers
      // min to 3, which is then written as the new lower threshold.
      if (min > max) {
        min = max;
      }
      if (newValue > max) {
        max = newValue;
      }
      if (newValue < min) {
        min = newValue;
      }

      // Minimum and value are compared below against the target itself, because getMinimum and
      // getValue read the thresholds.
      boolean valueChanged = !(extent == getExtent() && max == getMaximum() && adjusting == getValueIsAdjusting());

      if (min != getMinimum()) {
        // The thresholds are written before super is called, so the target is already updated when
        // listeners are notified.
        target.setLowerThreshold(min);
        valueChanged = true;
      }
      if (newValue != getValue()) {
        target.setUpperThreshold(newValue);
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
