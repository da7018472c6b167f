package com.galravia.translate;

import java.io.Serializable;

/**
 * Serializable holder for the audio settings of a TextVoiceTranslateReq.
 */
public class AudioConfig implements Serializable {
}
