/*
 * Serializable request body that holds a single name string.
 */
package com.galravia.translate;

import java.io.Serializable;

public class ShiciReq implements Serializable {


    public String name;
}
