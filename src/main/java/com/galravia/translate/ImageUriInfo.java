/*
 * Serializable holder for an image URI kept as a plain string.
 */
package com.galravia.translate;

import java.io.Serializable;

public class ImageUriInfo implements Serializable {
    public String imageUri;
}
