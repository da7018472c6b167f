/*
 * Serializable response that carries the produced audio as one string.
 */
package com.galravia.translate;

import java.io.Serializable;

public class TextVoiceTranslateResponse implements Serializable {
    public String audioContent;
}
