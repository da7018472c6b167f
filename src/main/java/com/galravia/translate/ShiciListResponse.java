/*
 * Serializable response wrapper carrying a list of Shici entries in data.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.List;

public class ShiciListResponse implements Serializable {
    public List<Shici> data;
}
