/*
 * Holds the Status, ErrorCode and Message common to every web API answer; the parser fills them in
 * through the setters.
 */
package com.weldaza.fma.model;

/**
 * The Status, ErrorCode and Message that every web API answer carries.
 */
public class BaseMindBodyResponse {
    private String status;
    private int errorCode;
    private String message;

    public boolean isSuccess() {
        // This is an exact, case-sensitive match, and a missing Status stays null, so that answer
        // counts as failed.
        return "Success".equals(status);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
