/*
 * An immutable pair of the request code and result code that AuthActivity.onActivityResult
 * received.
 */
package com.wellaren.model;

/**
 * An activity result, posted on the event bus for the fragments that started the request.
 */
public class AuthEvent {
    public final int requestCode;
    public final int resultCode;

    public AuthEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
