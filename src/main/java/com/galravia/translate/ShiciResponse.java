/*
 * Serializable response wrapper carrying ShiciBean entries in an ArrayList.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.ArrayList;

public class ShiciResponse implements Serializable {
    public ArrayList<ShiciBean> data;
}
