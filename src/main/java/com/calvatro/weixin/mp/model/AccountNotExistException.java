/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.calvatro.weixin.mp.model;

public class AccountNotExistException extends RuntimeException {

	public AccountNotExistException(String message) {
		super(message);
	}
}
