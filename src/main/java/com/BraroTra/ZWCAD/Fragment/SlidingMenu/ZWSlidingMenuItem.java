/*
 * Declares an interface with no members, so implementing it adds no behavior.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

public interface ZWSlidingMenuItem {
	
}
