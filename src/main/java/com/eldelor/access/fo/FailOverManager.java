/*
 * Declares an empty class with no fields or methods.
 */
package com.eldelor.access.fo;

public class FailOverManager {
}
