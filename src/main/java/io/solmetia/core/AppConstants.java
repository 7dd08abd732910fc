/*
 * Holds app-wide constants: a 5000 ms delay, a payments switch with its key, display formats for
 * amounts and masked card numbers, and create, edit and delete action codes.
 */
package io.solmetia.core;

public class AppConstants {

	public static final int FIVE_SECONDS = 5000;

	public static final boolean ALLOW_PAYMENTS = false;
	public static final String STRIPE_KEY = "STRIPE_PUBLISHABLE_KEY_PLACEHOLDER";

	public static final String EXECUTED_ACTION = "EXECUTED_ACTION";
	public static final String AMOUNT = "$ %s";
	/**
	 * The single %s follows three masked groups, so "1234" gives "•••• •••• •••• 1234".
	 */
	public static final String CARD_PREFIX = "•••• •••• •••• %s";
	public static final int CREATE_ACTION = 0;
	public static final int EDIT_ACTION = 1;
	public static final int DELETE_ACTION = 2;
}
