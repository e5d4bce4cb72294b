/*
 * Declares an empty Circuit class with no fields or methods.
 */
package com.d6.tabata.json;

public class Circuit {
}
