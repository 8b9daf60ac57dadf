/*
 * Supplies the game-specific move logic the search code calls through MoveGenerator.
 * createCandidate builds a sampled copy of the game: the searching player keeps their real cards,
 * and each other seat gets random cards from the rest of the deck. listMoves offers the cached
 * card combinations the game accepts, plus a pass when allowed. applyMoveTo prunes that same cache
 * after a play, which keeps the cache in step with the hand.
 */
package com.solvodex.cards;

import com.solvodex.search.Goal;
import com.solvodex.search.MoveGenerator;
import com.solvodex.search.Position;
import com.solvodex.search.SearchStep;
import com.solvodex.search.Side;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates moves for pusoy.
 */
public class PusoyRules implements MoveGenerator{
	
	Random random = new Random();
	
	@Override
	public SearchStep createCandidate(Position position, Side side, Goal goal) {
		SearchStep ret = new SearchStep();
		Game game = (Game)position;
		Player player = (Player)side;
		//keep player cards, create random cards for others.
		Player[] seats = new Player[4];
		
		// Holds the cards this player cannot see: a deck copy minus their own hand, shuffled so
		// each call samples a different deal.
		Hand dealCards = game.getDeck().copy();
		
		for(Candidate myCandidate : player.getHand()){
			dealCards.removeCard(myCandidate);
		}
		
		dealCards.shuffle();
		
		int cardIndex = 0;
		
		for(int i = 0; i < 4; i++){
			seats[i] = new Player();
			if(game.seats[i] != player ){
				//randomize
				for(int cardCount = 0; cardCount < game.seats[i].getHand().size(); cardCount++){
					seats[i].getHand().add(dealCards.get(cardIndex));
					cardIndex++;
				}
			}else{
				seats[i].getHand().addAll(player.getHand());
			}
			
		}
		
		Player newLeader = null;
		if(game.getLeader() != null){
			// Leader and current side are looked up again by seat index because the new Game holds
			// fresh Player objects, not the originals.
			newLeader = seats[game.seatIndex(game.getLeader())];
		}
		
		Player newCurrent = seats[game.seatIndex((Player)game.getSide())];
		
		
		ret.setPosition(new Game(seats,  newLeader,newCurrent ,game.getTurnCount(), game.getLastPlayed() != null ? game.getLastPlayed().copy() : null));
		ret.setSide(seats[game.seatIndex(player)]);
		
		return ret;
		
	}



	@Override
	public List<com.solvodex.search.Move> listMoves(Side sideIn, Position positionIn,
			boolean cheap) {
		Player player = (Player)sideIn;
		Game position = (Game)positionIn;
		List<com.solvodex.search.Move> retval = new ArrayList<com.solvodex.search.Move>();
		
		//search all possible hands
		
		HandList possibleHands = player.getMoves();
		// Combinations are computed once per player and cached; applyMoveTo removes entries as
		// cards leave the hand.
		if(possibleHands == null){
			possibleHands = player.getHand().allCombinations();
			player.setMoves(possibleHands);
		}
		
		for(Hand hand : possibleHands){
			Move move = Move.playMove(hand);
			MoveResult moveResult = position.validateMove(player, move);
			
			if(moveResult == MoveResult.Success){
				retval.add(move);
			}else if(moveResult == MoveResult.NotYourCards){
				// Combinations come from the player's own hand, so this result means the cache and
				// the hand disagree.
				throw new AssertionError();
			}
		}
		if(position.canPass(player)){
			retval.add(Move.passMove());
		}
		return retval;
	}

	@Override
	public void applyMoveTo(Side sideIn, com.solvodex.search.Move move) {
		
		Move pusoyMove = (Move)move;
		
		if(pusoyMove.isPass()){
			return;
		}
		
		Player side = (Player)sideIn;
		//delete hands that contain a played card
		HandList movs = side.getMoves();
		if(movs == null){
			movs = side.getHand().allCombinations();
			side.setMoves(movs);
		}
		
		for(Candidate card : pusoyMove.getCards()){
			// Walks backward so that removing index i does not shift entries that are still to be
			// checked.
			for(int i =movs.size() -1; i >= 0; i--){
				if(movs.get(i).containsCard(card)){
					movs.remove(i);
				}
			}
		}
	}

}
