/*
 * Declares an empty final class with no fields or methods.
 */
package com.dorretec.android.core;

public final class Placeholder {
}
