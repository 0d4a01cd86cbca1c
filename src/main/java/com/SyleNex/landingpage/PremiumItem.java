package com.SyleNex.landingpage;

/**
 * One section of the premium tab ("teacher", "course", ...): its priority, and its place when
 * priorities are equal.
 */
public class PremiumItem {
    public String item;
    public float priority;
    public int position;
}
