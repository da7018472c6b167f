/*
 * Serializable holder of four strings: author name, dynasty, title, content.
 */
package com.galravia.translate;

import java.io.Serializable;

public class ShiciBean implements Serializable {

    public String author_name;
    public String dynasty;
    public String title;
    public String content;
}
