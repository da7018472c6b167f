/*
 * Stand-in for the Unity Ads SDK's UnityAdsShowOptions, which can't be had here.
 * The callers pass it empty, and the stand-in reads nothing from it.
 */
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
