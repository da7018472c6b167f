/*
 * Serializable holder for one text string in a public field.
 */
package com.galravia.translate;

import java.io.Serializable;

public class InputText implements Serializable {
    public String text;
}
