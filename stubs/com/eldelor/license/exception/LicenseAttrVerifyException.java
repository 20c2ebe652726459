// Stand-in for the maker's com.eldelor.license.exception.LicenseAttrVerifyException, written for
// this project.
package com.eldelor.license.exception;

public class LicenseAttrVerifyException extends Exception {

	public LicenseAttrVerifyException(String msg) {
		super(msg);
	}
}
