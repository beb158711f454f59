package com.belsatro.util.swing.effect;

/**
 * A set of predefined effects for the {@link EffectContainer}
 */
public enum Effect
{
    /**
     * NONE selects no effect; the enum carries no behaviour itself.
     */
    ROLL, FADE, NONE
}
