/*
 * Passes every read straight through to the wrapped stream, unchanged.
 */
package com.baidu.appx.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * 图片下载的输入流
 */
public class ImageStream extends FilterInputStream {

    public ImageStream(InputStream in) {
        super(in);
    }
}
