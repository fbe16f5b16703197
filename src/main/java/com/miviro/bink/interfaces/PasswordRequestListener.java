/*
 * Both outcomes take no arguments, so an error carries no response.
 */
package com.miviro.bink.interfaces;

public interface PasswordRequestListener {
    void onPasswordRequested();
    void onPasswordRequestError();
}
