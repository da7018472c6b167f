/*
 * Serializable pair of two public strings, name and content.
 */
package com.galravia.translate;

import java.io.Serializable;

public class LanBean implements Serializable {
    public String name;
    public String content;
}
