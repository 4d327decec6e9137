/*
 * Carries one purchase's outcome to the caller: an int result code and an untyped HashMap return
 * object, both freely replaceable through setters.
 */
package sms.purchasesdk.cartoon;

import java.util.HashMap;

/**
 * One purchase, handed back to the caller with its result code and return object.
 */
@SuppressWarnings("rawtypes")
public class PurchaseOrder {

	/**
	 * Stays 0 until a result is set.
	 */
	private int resultCode;
	private HashMap returnObject;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int code) {
		resultCode = code;
	}

	public HashMap getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(HashMap object) {
		returnObject = object;
	}
}
