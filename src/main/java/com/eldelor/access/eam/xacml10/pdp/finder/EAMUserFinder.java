/*
 * Declares a class with no fields or methods, so instances hold no state.
 */
package com.eldelor.access.eam.xacml10.pdp.finder;

public class EAMUserFinder {
	
}
