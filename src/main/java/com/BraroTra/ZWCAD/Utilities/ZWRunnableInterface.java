/*
 * Gives a component's ZWRunnableProcesser to code that posts UI work through it.
 */
package com.BraroTra.ZWCAD.Utilities;

public interface ZWRunnableInterface {
	public ZWRunnableProcesser getRunnableProcesser();
}
