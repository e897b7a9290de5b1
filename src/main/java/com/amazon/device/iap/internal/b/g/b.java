package com.amazon.device.iap.internal.b.g;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;

/**
 * Request that reports the fulfillment of a receipt.
 */
public final class b extends e_2 {
	private final String a_4;
	private final FulfillmentResult b;

	public b(RequestId requestId, String receiptId,
			FulfillmentResult fulfillmentResult) {
		// The base request must be built with the id before commands can be attached.
		super(requestId);

		// initialize the input set
		HashSet<String> inputSet = new HashSet<String>();
		// A one-element set holding only this receipt ID.
		inputSet.add(receiptId);

		// set fields
		this.a_4 = receiptId;
		this.b = fulfillmentResult;

		// The attached command carries the set and the result's enum name as text.
		a(new a(this, inputSet, fulfillmentResult.toString()));
	}

	@Override
	public void b() {
		// Only FULFILLED or UNAVAILABLE flush cached data; other results leave the cache entry
		// untouched.
		if (FulfillmentResult.FULFILLED == b
				|| FulfillmentResult.UNAVAILABLE == b) {
			// look up the pending data in the cache
			String jsonString = com.amazon.device.iap.internal.c.a.a().c(a_4);

			// Null means nothing is cached for this receipt, so no command is sent.
			if (jsonString != null) {
				// send the cached data
				new com.amazon.device.iap.internal.b.f.b(this, jsonString).a_();

				// remove the cached entry
				com.amazon.device.iap.internal.c.a.a().a(a_4);
			}
		}
	}

	@Override
	public void a() {
	}
}
