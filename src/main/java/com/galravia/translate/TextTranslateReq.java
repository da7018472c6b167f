/*
 * Serializable translation request like the list form, but q holds one string.
 */
package com.galravia.translate;

import java.io.Serializable;

public class TextTranslateReq implements Serializable {
    public String q;
    public String target;
    public String format;
    public String source;
    public String model;
}
