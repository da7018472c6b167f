/*
 * Mutable record with public fields and no behaviour; count stays 0 until a pass sets it.
 */
package com.galravia.translate;

/**
 * One recognized text region: its text and its bounds in pixels. count marks a region that has
 * already been handled in a translation pass.
 */
public class TransTextInfo {
    public String content;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int count;
}
