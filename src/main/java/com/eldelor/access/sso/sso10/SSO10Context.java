/*
 * Holds fixed string and integer constants in a class with no state or methods, so other code
 * reads these values by name instead of repeating the literals.
 */
package com.eldelor.access.sso.sso10;

public class SSO10Context {

	public static final String PMI_SSO_RETURN = "pmi-sso-return";

	public static final String PMI_SSO_RETURN2 = "pmi-sso-return2";
	public static final String INTERGRATE = "integrate";
	public static final String STANDALONE = "standalone";

	/**
	 * The two type codes hold distinct values, 1 and 2, so a comparison can tell them apart.
	 */
	public static final int TYPE_INTERGRATE = 1;
	public static final int TYPE_STANDALONE = 2;

	public static final String RETURL = "return_url";

	/**
	 * This is the literal text none, not a null reference.
	 */
	public static final String PMI_SSO_RETURN2_NONE = "none";

	public static final String PMI_SSO_RETURN2_DUPLICATE_LOGIN = "pmi-sso-duplicate-login";
	
	public static final String CHALLENG = "challenge";

}
