/*
 * Integer error codes, where 0 means no error and other values name failures.
 */
package com.seltatix.androidutils;

public interface ServerErrorCodes {

	int NO_PAYMENT = 1;

	int NoError = 0;

	int INVALID_GUID = 4;

	int INVALID_SESSION_ID = 5;

	int INVALID_CREDENTIALS = 3;

}
