/*
 * Serializable entry pairing one ImageContentInfo with one FeaturesInfo.
 */
package com.galravia.translate;

import java.io.Serializable;

public class RequestsInfo implements Serializable {
    public ImageContentInfo image;
    public FeaturesInfo features;
}
