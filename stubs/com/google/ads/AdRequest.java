/*
 * Stand-in for the old ad SDK's AdRequest, which no registry serves: the app builds an empty
 * request and hands it to AdView.loadAd.
 */
package com.google.ads;

public class AdRequest {
}
