/*
 * Serializable request body: a list of RequestsInfo entries plus a key.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.List;

public class ImageTranslateReq implements Serializable {
    public List<RequestsInfo> requests;
    public String key;
}
