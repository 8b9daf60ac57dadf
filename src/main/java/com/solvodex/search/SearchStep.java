/*
 * Pairs a simulation's starting position with the side that plays the root move and whose result
 * is judged.
 */
package com.solvodex.search;

public class SearchStep {
	private Position position;
	private Side side;
	
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}
}
