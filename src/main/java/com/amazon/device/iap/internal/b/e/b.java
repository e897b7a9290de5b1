/*
 * Abstract subclass that passes a fixed command name "get_userId" and the given parent and JSON
 * string to the superclass constructor.
 */
package com.amazon.device.iap.internal.b.e;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i;

/**
 * Command to get the user ID.
 */
public abstract class b extends i {

	public static final String a = null;

	public b(e_2 parent, String jsonString) {
		super(parent, "get_userId", jsonString);
	}
}
