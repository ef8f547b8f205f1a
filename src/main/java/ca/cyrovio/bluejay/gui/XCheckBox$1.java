/*
 * Declares an empty package-private class with no fields or methods.
 */
package ca.cyrovio.bluejay.gui;

/**
 * Its implicit constructor is package-private, so only code in this package can create one.
 */
class XCheckBox$1 {}
