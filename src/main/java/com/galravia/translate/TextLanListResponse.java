/*
 * Serializable language-list response: data wraps a languages list whose entries each hold
 * language and name strings.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.List;

public class TextLanListResponse implements Serializable {
    public LanListResponse data;

    public class LanListResponse implements Serializable {
        public List<SunLanInfo> languages;
    }

    public class SunLanInfo implements Serializable {
        public String language;
        public String name;

    }
}
