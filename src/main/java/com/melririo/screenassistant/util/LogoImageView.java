/*
 * Holds a logo's source type and path. The type is -1 until setSource is called, and LogoImageTask
 * treats type 0 as a URL.
 */
package com.melririo.screenassistant.util;

public class LogoImageView {
    private int type = -1;
    private String path = "";

    public int getType() {
        return this.type;
    }

    public void setSource(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
