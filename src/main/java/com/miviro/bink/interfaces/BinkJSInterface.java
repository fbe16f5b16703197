/*
 * Bridges page JavaScript to Java: extractHTML passes the given string unchanged to the listener
 * supplied at construction.
 */
package com.miviro.bink.interfaces;

import android.webkit.JavascriptInterface;

public class BinkJSInterface {

    private BinkJSInterfaceListener htmlListener;

    public BinkJSInterface(final BinkJSInterfaceListener htmlListener){
        this.htmlListener = htmlListener;
    }

    @JavascriptInterface
    public void extractHTML(String html){
        htmlListener.onHtmlExtract(html);
    }
}
