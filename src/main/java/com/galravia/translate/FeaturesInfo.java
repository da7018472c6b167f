package com.galravia.translate;

import java.io.Serializable;

/**
 * Serializable holder for the features of a RequestsInfo entry.
 */
public class FeaturesInfo implements Serializable {
}
