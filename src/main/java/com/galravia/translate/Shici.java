/*
 * Serializable record of a titled piece of content with its id, type, author id, author name and
 * logo, image, time and year. Every field is public and also has a plain get and set pair. Both
 * ways of access read and write the same value, with no checks.
 */
package com.galravia.translate;

import java.io.Serializable;

public class Shici implements Serializable {
    public String shici_title;
    public String shici_content;

    /**
     * The ids are primitive ints, so they default to 0 when never set.
     */
    public int shici_id;
    public int user_id;
    public String shici_type;
    public String user_name;
    public String user_logo;
    public String shici_img;
    /**
     * Time and year are kept as strings; nothing here parses or validates them.
     */
    public String shici_time;
    public String shici_year;

    public String getShici_content() {
        return shici_content;
    }

    public void setShici_content(String shici_content) {
        this.shici_content = shici_content;
    }

    public int getShici_id() {
        return shici_id;
    }

    public void setShici_id(int shici_id) {
        this.shici_id = shici_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getShici_type() {
        return shici_type;
    }

    public void setShici_type(String shici_type) {
        this.shici_type = shici_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public void setUser_logo(String user_logo) {
        this.user_logo = user_logo;
    }

    public String getShici_img() {
        return shici_img;
    }

    public void setShici_img(String shici_img) {
        this.shici_img = shici_img;
    }

    public String getShici_time() {
        return shici_time;
    }

    public void setShici_time(String shici_time) {
        this.shici_time = shici_time;
    }

    public String getShici_year() {
        return shici_year;
    }

    public void setShici_year(String shici_year) {
        this.shici_year = shici_year;
    }

    public String getShici_title() {
        return shici_title;
    }

    public void setShici_title(String shici_title) {
        this.shici_title = shici_title;
    }
}
