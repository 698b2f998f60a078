/*
 * Packs Mask values into one long, one bit per ordinal, so checkFlag is a single AND. Ordinals
 * must stay below 64, since Java shifts a long by the count modulo 64.
 */
package me.ralverex.ralverex.utils;

import me.ralverex.ralverex.features.common.view.utils.watcher.Mask;

/**
 * A set of Mask flags, one bit each.
 */
public class BitMask {
    private final long bits;

    public BitMask(Mask... masks) {
        long bits = 0;
        for (Mask mask : masks) {
            bits |= 1L << mask.ordinal();
        }
        this.bits = bits;
    }

    public boolean checkFlag(Mask mask) {
        return (bits & (1L << mask.ordinal())) != 0;
    }
}
