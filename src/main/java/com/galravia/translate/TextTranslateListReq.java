/*
 * Serializable translation request with several strings in q, plus target, format, source and
 * model settings.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.List;

public class TextTranslateListReq implements Serializable {
    public List<String> q;
    public String target;
    public String format;
    public String source;
    public String model;
}
