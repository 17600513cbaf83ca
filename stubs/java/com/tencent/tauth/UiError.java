/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), sign-in and sharing through
 * the QQ app, which no registry serves. Written for this project: only the members the app calls. What went wrong in a QQ call.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
