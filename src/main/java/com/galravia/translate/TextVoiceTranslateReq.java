/*
 * Serializable request that combines input text, a voice choice and audio settings.
 */
package com.galravia.translate;

import java.io.Serializable;

public class TextVoiceTranslateReq implements Serializable {
    public InputText input;
    public VoiceCode voice;
    public AudioConfig audioConfig;
}
