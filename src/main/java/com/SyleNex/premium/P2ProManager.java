/*
 * Reports pro status for premium features; isPro always returns false.
 */
package com.SyleNex.premium;

public final class P2ProManager {
    public boolean isPro() {
        return false;
    }
}
