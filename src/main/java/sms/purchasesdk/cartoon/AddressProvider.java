/*
 * Holds one address for the whole process in a static field; it stays null until setAddress is
 * called.
 */
package sms.purchasesdk.cartoon;

/**
 * The SMS address for SIMs of network type 100003.
 */
public class AddressProvider {

	private static String address;

	public static String getAddress() {
		return address;
	}

	public static void setAddress(String addr) {
		address = addr;
	}
}
