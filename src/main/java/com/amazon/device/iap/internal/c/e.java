package com.amazon.device.iap.internal.c;

/**
 * Checked exception that keeps a message, a cause, or both.
 */
public class e extends Exception {

	/**
	 * Create a new instance from an underlying
	 * {@link Throwable}.
	 * 
	 * @param throwable
	 *            The underlying Throwable.
	 */
	public e(final Throwable throwable) {
		super(throwable);
	}

	/**
	 * Create a new instance with a message.
	 * 
	 * @param message
	 *            Message associated with the exception.
	 */
	public e(final String message) {
		super(message);
	}

	/**
	 * Create a new instance with a message and an
	 * underlying Throwable.
	 * 
	 * @param message
	 *            Message associated with the exception.
	 * @param throwable
	 *            Another Throwable that caused this Exception.
	 */
	public e(final String message, final Throwable throwable) {
		super(message, throwable);
	}
}
