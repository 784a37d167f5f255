/*
 * Declares an empty class with no fields or methods.
 */
package com.obroria.fanfiction.presentation.adapters;

public class DialogListAdapter {
}
