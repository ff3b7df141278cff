/*
 * Checked exception thrown by Accounts.userView when no usable login session exists.
 */
package com.telnonix.service;

public class UnLoginException extends Exception {
    private static final long serialVersionUID = 1L;

}
