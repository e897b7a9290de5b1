/*
 * Abstract subclass that fixes the command name "response_received", calls b(false) right after
 * construction, and returns true for any SuccessResult without inspecting it.
 */
package com.amazon.device.iap.internal.b.f;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i;
import com.amazon.venezia.command.SuccessResult;

/**
 * Command that reports a received response.
 */
public abstract class a extends i {

	public a(e_2 parent, String jsonString) {
		super(parent, "response_received", jsonString);
		b(false);
	}

	@Override
	public boolean a(SuccessResult result) throws Exception {
		return true;
	}
}
