/*
 * Serializable result of one translation: the translated text and a detected source language.
 */
package com.galravia.translate;

import java.io.Serializable;

public class TextTranAn implements Serializable {
    public String detectedSourceLanguage;
    public String translatedText;

}
