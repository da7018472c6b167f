/*
 * Serializable pair of a language code and an SSML gender string, with no behavior.
 */
package com.galravia.translate;

import java.io.Serializable;

public class VoiceCode implements Serializable {

    public String languageCode;
    public String ssmlGender;
}
