/*
 * Serializable wrapper holding one ImageUriInfo as the image source.
 */
package com.galravia.translate;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public ImageUriInfo source;
}
