/*
 * Serializable translation response whose nested data holds a list of TextTranAn results.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.List;

public class TextTranslateResponse implements Serializable {
    public TextTransResponse data;

    public class TextTransResponse implements Serializable {
        public List<TextTranAn> translations;
    }
}
