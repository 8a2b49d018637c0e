package com.amap.api.col.trace;

/**
 * A request that could not be made or answered. Its code is 1000, the general failure code.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return 1000;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
