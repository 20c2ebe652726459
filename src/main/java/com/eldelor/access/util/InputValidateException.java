package com.eldelor.access.util;

/**
 * @Class Name: InputValidateException
 * @Description
 */
public class InputValidateException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * @Method Name: InputValidateException
     * @Description 생성자
     * @param msg
     */
    public InputValidateException(String msg) {
        // Unchecked, so callers need not declare it; msg becomes the exception message.
        super(msg);
    }
}
