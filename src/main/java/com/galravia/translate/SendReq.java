package com.galravia.translate;

import java.io.Serializable;

/**
 * Serializable request carrying only a page number.
 */
public class SendReq implements Serializable {
    public int page;
}
