/*
 * Receives an HTML string, as passed on by BinkJSInterface.extractHTML.
 */
package com.miviro.bink.interfaces;

public interface BinkJSInterfaceListener {
    void onHtmlExtract(final String html);
}
