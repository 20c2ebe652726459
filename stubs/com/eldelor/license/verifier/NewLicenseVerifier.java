// Stand-in for the maker's com.eldelor.license.verifier.NewLicenseVerifier, written for this
// project. The maker's licence key and format are not available, so this stand-in ALWAYS refuses:
// no licence is ever verified, and nothing (setting, property or file) changes that.
package com.eldelor.license.verifier;

import java.util.Collections;
import java.util.Iterator;

import com.eldelor.license.exception.LicenseAttrVerifyException;

public final class NewLicenseVerifier {

	private final String path;

	private NewLicenseVerifier(String path) {
		this.path = path;
	}

	public static NewLicenseVerifier getInstance(String licenseFile) {
		return new NewLicenseVerifier(licenseFile);
	}

	public boolean isVerifyLicenseSignature() {
		return false;
	}

	public void verifyLicenseSignature() throws LicenseAttrVerifyException {
		throw new LicenseAttrVerifyException("licence not verified (" + path
				+ "): the maker's licence verifier is not part of this build");
	}

	public Iterator getAttributeKeys() {
		return Collections.EMPTY_LIST.iterator();
	}

	public String getAttribute(String name) {
		return null;
	}

	public String getLicenseData() {
		return "(not verified: " + path + ")";
	}
}
