/*
 * Declares an empty public class with no fields or methods.
 */
package com.obroria.fanfiction.presentation.activities;

public class InAPPPurchase{}
