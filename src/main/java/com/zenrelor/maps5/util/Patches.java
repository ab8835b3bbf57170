/*
 * A final class with no members or behavior.
 */
package com.zenrelor.maps5.util;

public final class Patches
{
}
