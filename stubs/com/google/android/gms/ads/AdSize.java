/* Stand-in for the ad SDK's banner sizes, which no registry here serves. */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
