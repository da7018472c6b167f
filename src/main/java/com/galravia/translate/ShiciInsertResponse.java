/*
 * Serializable response whose whole payload is one integer in data.
 */
package com.galravia.translate;

import java.io.Serializable;

public class ShiciInsertResponse implements Serializable {
    public int data;
}
