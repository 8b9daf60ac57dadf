/*
 * Picks a move by flat Monte Carlo search over the root moves, with UCB choosing which move to
 * simulate next. expandRoot creates one node per move the generator lists and simulates each once.
 * runIterations then repeatedly selects a node, simulates it and records its visits and wins.
 * bestMove returns the most-visited move. Each simulation asks the generator for a fresh candidate
 * position, applies the node's move, plays random moves until the game ends and judges the result
 * by the goal.
 */
package com.solvodex.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class MonteCarloSearch {

	/**
	 * Does nothing; the seeding simulations in expandRoot use it.
	 */
	private static SearchListener NO_OP_LISTENER = new SearchListener() {

		@Override
		public void beforeSimulation() {
		}

		@Override
		public void afterSimulation() {
		}
	};

	Random rng = new Random();

	private Position board;
	private Side side;
	MoveGenerator expander;
	float explorationConstant;
	/**
	 * One node per root move; null until expandRoot runs.
	 */
	private List<SearchNode> nodes;
	Goal gameGoal;
	/**
	 * Sum of all node visits, used as the parent visit count in UCB.
	 */
	int totalSimulations;

	public MonteCarloSearch(Position board, Side side, MoveGenerator expander, float explorationConstant, Goal gameGoal) {
		this.board = board;
		this.side = side;
		this.expander = expander;
		this.explorationConstant = explorationConstant;
		this.gameGoal = gameGoal;
	}

	public void expandRoot() throws SearchException {
		List<Move> moves = expander.listMoves(side, board, false);
		this.nodes = new ArrayList<SearchNode>();
		for (Move move : moves) {
			SearchNode node = new SearchNode(move);
			nodes.add(node);
		}
		// Run one simulation for each child
		totalSimulations = 0;
		// Giving every child one visit here keeps the division by visits in ucbScore defined.
		for (SearchNode node : nodes) {
			if (simulate(node, board, NO_OP_LISTENER)) {
				node.incrementWins();
			}
			node.incrementVisits();
			totalSimulations++;
		}
	}

	/**
	 * Needs expandRoot first, since selection reads nodes and expects each node to have a visit.
	 */
	public void runIterations(int iterations, SearchListener listener) throws SearchException {
		for (int i = 0; i < iterations; i++) {
			listener.beforeSimulation();
			SearchNode select = selectUctChild(nodes, totalSimulations);
			select.incrementVisits();
			boolean simulate = simulate(select, board, listener);
			listener.beforeSimulation();
			if (simulate) {
				select.incrementWins();
			}
			totalSimulations++;
			listener.afterSimulation();
		}
	}

	public Move bestMove() {
		return selectMostVisited(nodes).getMove();
	}

	private boolean simulate(SearchNode node, Position board, SearchListener listener) throws SearchException {

		// Each simulation starts from a candidate position the generator builds, and the move is
		// judged for the side it returns.
		SearchStep step = expander.createCandidate(board, side, gameGoal);
		Position position = step.getPosition();

		// Check this before the move is applied
		boolean firstWasOurTurn = position.isSideToMove();

		Side player = step.getSide();
		Verdict verdict = position.applyMove(player, node.getMove());
		if (verdict.hasError()) {
			throw new SearchException(verdict);
		}
		// The generator hears of each applied move, here and in playOut.
		expander.applyMoveTo(player, node.getMove());
		listener.afterSimulation();

		playOut(position);

		switch (gameGoal) {
		case PlayerMustWin:
			// End success
			return position.isWinFor(player);

		case HumanMustLose:
			// Check turn position
			if (firstWasOurTurn) {
				return position.isWinFor(player);
			} else {
				return !position.isWon();
			}

		case PlayerMustNotLose:
			// End not fail
			return position.isSafeFor(player);
			
		default:
			throw new AssertionError();
		}
	}

	private void playOut(Position board) throws SearchException {
		while (board.isInProgress()) {
			Side player = board.getSide();
			List<Move> options = expander.listMoves(player, board, true);
			// The generator must return at least one move while the game is in progress; an empty
			// list makes nextInt throw.
			Move random = options.get(rng.nextInt(options.size()));
			Verdict verdict = board.applyMove(player, random);
			if (verdict.hasError()) {
				throw new SearchException(verdict);
			}
			expander.applyMoveTo(player, random);
		}
	}

	private SearchNode selectUctChild(List<SearchNode> nodes, int simulations) {
		SearchNode bestChild = nodes.get(0);
		// For 10 simulations this is 2 ln 10 ≈ 4.61, so a child with 2 wins in 5 visits scores 0.4
		// + c·sqrt(4.61/5) ≈ 0.4 + 0.96c.
		double logParentVisits = 2 * Math.log(simulations);
		double bestScore = ucbScore(bestChild, logParentVisits);
		for (int i = 1; i < nodes.size(); i++) {
			SearchNode child = nodes.get(i);
			double score = ucbScore(child, logParentVisits);
			if (score > bestScore) {
				bestScore = score;
				bestChild = child;
			}
		}

		// Chooses at random among children with exactly the best child's visits and wins, which
		// therefore share its score.
		List<SearchNode> tiedOptions = new ArrayList<>();
		for (int i = 0; i < nodes.size(); i++) {
			SearchNode child = nodes.get(i);
			if (bestChild.getVisits() == child.getVisits() && bestChild.getWins() == child.getWins()) {
				tiedOptions.add(nodes.get(i));
			}
		}
		return tiedOptions.get(rng.nextInt(tiedOptions.size()));
	}

	private SearchNode selectMostVisited(List<SearchNode> nodes) {
		SearchNode bestChild = nodes.get(0);
		for (int i = 1; i < nodes.size(); i++) {
			SearchNode child = nodes.get(i);
			if (child.getVisits() > bestChild.getVisits()) {
				bestChild = child;
			}
		}

		// Random choice among all children that share the highest visit count.
		List<SearchNode> tiedOptions = new ArrayList<>();
		for (int i = 0; i < nodes.size(); i++) {
			SearchNode child = nodes.get(i);
			if (bestChild.getVisits() == child.getVisits()) {
				tiedOptions.add(child);
			}
		}
		return tiedOptions.get(rng.nextInt(tiedOptions.size()));
	}

	/**
	 * Win rate plus an exploration bonus that shrinks as the child gathers visits.
	 */
	private double ucbScore(SearchNode child, double parentScore) {
		return child.getWinRate() + explorationConstant * Math.sqrt(parentScore / child.getVisits());
	}
}
