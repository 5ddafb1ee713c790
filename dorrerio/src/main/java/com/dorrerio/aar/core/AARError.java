/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrerio.aar.core;

public class AARError {
}
