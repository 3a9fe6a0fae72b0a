package com.google.android.gms.ads;

/** Stand-in for the ad SDK's banner sizes, which no registry here serves. */
public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
