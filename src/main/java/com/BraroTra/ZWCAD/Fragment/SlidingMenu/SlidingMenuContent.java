package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

/**
 * Marker for the fragments that the sliding menu places in its content container. It has no
 * members; implementing it only tags the type.
 */
public interface SlidingMenuContent {

}
