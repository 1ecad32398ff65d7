/*
 * Callback receiving a position together with the total it counts toward.
 */
package com.zenrolor.music;

public interface PositionListener {
	void onPositionChanged(int position, int total);
}
