package com.solvodex.search;

/**
 * Chooses how simulate decides whether a finished play-out counts as a success.
 */
public enum Goal {
	
	/**
	 * A simulation succeeds only if the player wins the play-out.
	 */
	PlayerMustWin,
	
	/**
	 * If the candidate position had the side to move, the player must win the play-out;
	 * otherwise the simulation succeeds as long as nobody has won.
	 */
	HumanMustLose,
	
	/**
	 * A simulation succeeds as long as the final position is safe for the player.
	 */
	PlayerMustNotLose,
}
