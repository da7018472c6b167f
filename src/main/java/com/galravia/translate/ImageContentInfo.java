/*
 * Serializable holder for a single image content string, with no checks.
 */
package com.galravia.translate;

import java.io.Serializable;

public class ImageContentInfo implements Serializable {
    public String content;
}
