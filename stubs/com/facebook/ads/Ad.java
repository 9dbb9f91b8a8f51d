// Stand-in for the Facebook Audience Network ad type, which no registry here serves.
package com.facebook.ads;

/**
 * Declares no methods, unlike the Audience Network Ad interface, which has destroy and
 * getPlacementId.
 */
public interface Ad {
}
