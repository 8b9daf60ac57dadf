/*
 * Runs a four-seat shedding card game as a search Position. A game starts either by dealing a
 * shuffled 52-card deck, or by rebuilding a mid-game state from hands, a leader, the side to move,
 * a pass count and the last hand played. applyMove checks each move through validateMove, then
 * either passes the turn or removes the played cards and updates leader, lastPlayed, turnCount and
 * the finish order. The game stops when one player still holds cards; the end-of-game queries read
 * that state afterwards.
 */
package com.solvodex.cards;

import com.solvodex.search.Position;
import com.solvodex.search.Side;
import com.solvodex.search.Verdict;
import java.util.ArrayList;
import java.util.List;

public class Game implements Position
{
    /**
     * Expects exactly four players; dealCards adds thirteen cards to each hand and makes the
     * holder of Candidate(0, Clover) move first.
     */
    public Game(Player[] players)
    {
        this.seats = players;
        dealCards();
    }
    /**
     * Rebuilds a position: gameLastPlayer becomes leader only when it is non-null, and the deck is
     * refilled from the hands still holding cards.
     */
    public Game(Player[] players, Player gameLastPlayer, Player gameCurrentSide, int gameTurnCount, Hand gameLastPlayed)
    {
    	this.seats = players;
        this.lastPlayed = gameLastPlayed;
        if(gameLastPlayer != null)
        this.leader = gameLastPlayer;
        this.turnCount = gameTurnCount;
        
        this.currentPlayer = gameCurrentSide;
   
        //this fills the dummy seats.
        for(int index = 0; index < 4; index++)
        {
            // A seat with an empty hand counts as already out, so a fresh placeholder Player is
            // added to finished in its place.
            if(players[index].getHand().size() == 0)
            {
                finished.add(new Player());
                playerCount--;
            }
            else
            {
                for(int j = 0; j < players[index].getHand().size(); j++)
                	deck.add(players[index].getHand().get(j));
                
            }
            
        }
        
        // Equals the number of placeholders, so isWinFor looks past them to the first real
        // finisher; with two empty hands, playerCount is 2 and finished.get(2) is the next player
        // to go out.
        emptySeatIndex = 4 - playerCount;
    }
    /**
     * Builds scores 0 to 12 for each suit, shuffles, and deals consecutive blocks of thirteen.
     */
    private void dealCards()
    {
        for(int suit = 0; suit < 4; suit++)
            for(int score = 0; score < 13; score++)
                switch(suit)
                {
                    case 0:
                        deck.add(new Candidate(score, Suit.Diamond)); break;
                    case 1:
                        deck.add(new Candidate(score, Suit.Heart)); break;
                    case 2:
                        deck.add(new Candidate(score, Suit.Spade)); break;
                    case 3:
                        deck.add(new Candidate(score, Suit.Clover)); break;
                }
        deck.shuffle();
     for(int j = 0; j < 4; j++)
         for(int i = 0; i < 13; i++)
                {
            // Seat j gets deck positions j*13 to j*13+12; seat 2, for example, gets 26 to 38. The
            // deck keeps all 52 cards, and applyMove removes the played ones.
            seats[j].getHand().add(deck.get((j * 13) + i)); 
            if(deck.get((j * 13) + i).isTied(new Candidate(0, Suit.Clover)))
                currentPlayer = seats[j];
                    //start with 3 Clovers
                }
    }
    
	/**
	 * Walks forward by seat index modulo 4 from the current player, skipping empty hands; if seat
	 * 3 moves and seat 0 is empty, seat 1 is returned. Some seat must still hold cards for the
	 * loop to end.
	 */
	private Player getNextPlayer() {
		Player nextPlayer = currentPlayer;
		int counter = 0;
		do
		{
			int position = (seatIndex(nextPlayer) + 1) % 4;
			nextPlayer = seats[position];	
			counter++;
		}
		while (nextPlayer.getHand().size() == 0)
			;
		return nextPlayer;
	}


	@Override
	public Verdict applyMove(Side sideToMove, com.solvodex.search.Move move)
    {
        // Sides that are not one of the four seats, compared by reference, are rejected outright.
        if(seatIndex((Player)sideToMove) == -1)
            throw new IllegalArgumentException();
        Move tmove = (Move)move;
        Player playerToMove = (Player)sideToMove;
        Hand playedCards = null;
        // The copy keeps the cards stored in lastPlayed and removed below separate from the Move's
        // own list.
        if(!tmove.isPass())
            playedCards = tmove.getCards().copy();

        // Any result other than Success is returned unchanged and the state is left untouched.
        MoveResult gamePlayState = this.validateMove(playerToMove, tmove);
        if(gamePlayState != MoveResult.Success)
            return gamePlayState;
        
        if (tmove.isPass())
        {
            //leaves lastPlayed intact and just shifts the move to the next player
            this.currentPlayer = getNextPlayer();
            this.turnCount++;
            //checks to see if the player has enough passes in without playing on 
            if (this.getTurnCount() == this.getPlayerCount() - 1 )
            {
                this.leader = this.currentPlayer;
                this.turnCount = 0;
            }
                
            gamePlayState = MoveResult.Success;
        }
        
        else
        {
            //the move is valid
            // first "if" is to confirm the lastPlayed hand no longer belongs to a player
            // disconnects the player from his last played cards- lastPlayed is now
            // turn agnostic
            if(leader == playerToMove)
                leader = null;
            this.lastPlayed = playedCards.copy();
            
            // A play breaks the run of passes.
            this.turnCount = 0;
            //change game state
            int oldHandCount = this.currentPlayer.getHand().size() - playedCards.size();
            for(int i = 0; i < playedCards.size(); i++)
            {
                // deck tracks only the cards still held by someone.
                deck.removeCard(playedCards.get(i));
                this.currentPlayer.getHand().removeCard(playedCards.get(i));
            }
            // A card in the move that was not in the hand leaves the size too large, and this
            // throws.
            if(oldHandCount != this.currentPlayer.getHand().size())
                throw new IllegalStateException();
            
            boolean newPlayerOut = false;
            //game ends when we have only one player left
            if(this.currentPlayer.getHand().size() == 0)
            {
                newPlayerOut = true;
                // An emptied hand puts the player out, appended to finished in finishing order.
                this.setPlayerCount(this.getPlayerCount() - 1);
                this.finished.add(currentPlayer);

                //only implement this if there is only one player left
                if(this.getPlayerCount() == 1)
                {
                    // Only one hand is left, so getNextPlayer finds that player, who becomes
                    // lastOut.
                    this.running = false;
                    this.lastOut = getNextPlayer();
                    return MoveResult.Success;
                }
            }
            
            // if the unbeatable single was played the current player keeps the lead
            if(newPlayerOut == false && lastPlayed.size() == 1 && lastPlayed.get(0).isTied(new Candidate(12, Suit.Diamond)))
            {
                // A single Candidate(12, Diamond) keeps the turn with the same player, who now
                // leads.
                leader = currentPlayer;
            }
            
            else
            {
                // Otherwise the turn moves on, and when the mover just went out, the next player
                // leads.
                currentPlayer = getNextPlayer();
                // the next player leads when the previous one went out
                if(newPlayerOut)
                    leader = currentPlayer;
            }
        }
        return gamePlayState;
    }
    
    /**
     * Passing is allowed only after something has been played and only for a player who does not
     * lead, so a leader must play.
     */
    public boolean canPass(Player playerToMove)
    {
        return (leader != playerToMove && getLastPlayed() != null);
    }
    
    public MoveResult validateMove(Player playerToMove, Move tmove)
    {
    	MoveResult gamePlayState;
        if(playerToMove != this.getSide())
            gamePlayState = MoveResult.NotYourTurn;
        
        else if(tmove.isPass())
            gamePlayState = (this.canPass(playerToMove)) ? MoveResult.Success : MoveResult.PassNotAllowed;
        
        else
        {
            Hand move = tmove.getCards();
            // Checks in order: a recognised combination; on the very first play, inclusion of
            // Candidate(0, Clover); a leader may play any combination; otherwise the size must
            // match lastPlayed and the move must beat it.
            gamePlayState = (move.getType() == HandType.NOTACOMBINATION) ? MoveResult.WrongCombination :
                (this.getLastPlayed() == null) ? (move.hasCard(new Candidate(0, Suit.Clover)) ? MoveResult.Success : MoveResult.FirstMoveMustContain3Clover) :
                (leader == playerToMove) ? MoveResult.Success :
                (this.getLastPlayed().size() != move.size()) ? MoveResult.WrongSize :
                (!move.beats(lastPlayed)) ? MoveResult.MustBeHigher :
                MoveResult.Success;
        }
        return gamePlayState;
    }

	/**
	 * Returns the index of the specified player in the list of seats
	 * @param player The player whose seat index is to be returned
	 * @return The seat index of the player
	 */
	public int seatIndex(Player player)
	{
		// Seats are matched by reference, and -1 means the player is not seated here.
		for(int index = 0; index < 4; index++)
			if(seats[index] == player)
				return index;
		return -1;
	}
    
	public Hand getDeck()
	{
		// Returns the game's own Hand, not a copy.
		return deck;
	}

	public Player getLeader() {
		return leader;
	}

	@Override
	public Side getSide()
	{
		return currentPlayer;
	}

	public int getTurnCount() {
		return turnCount;
	}

	public Hand getLastPlayed() {
		return lastPlayed;
	}
	public int getPlayerCount() {
		return playerCount;
	}
	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}
	

	@Override
	public boolean isInProgress()
	{
		return (this.running);
	}
	
	@Override
	public boolean isSafeFor(Side side)
	{
		// Valid only once the game has ended; every side except the last one holding cards is
		// safe.
		if(isInProgress())
			throw new IllegalStateException();
		return (lastOut != side);
	}

	@Override
	public boolean isSideToMove()
	{
		if(!isInProgress())
			throw new IllegalStateException();
		// During play, reports whether seat 0 has run out of cards.
		return (seats[0].getHand().size() == 0);
	}

	@Override
	public boolean isWon()
	{
		if(isInProgress())
			throw new IllegalStateException();
		// After the game, seat 0 has won unless it was the last one left holding cards.
		return (lastOut != seats[0]);
	}

	@Override
	public boolean isWinFor(Side side)
	{
		if(isInProgress())
			throw new IllegalStateException();
		// The winner is the first player to finish after construction, past any placeholders.
		return (side == finished.get(emptySeatIndex));
	}

	public Player[] getSeats() {
		return seats;
	}



	/**
	 * Set false only when a single player is left with cards.
	 */
	private boolean running = true;
	private int playerCount = 4;
	private List<Player> finished = new ArrayList<Player>();
	private int emptySeatIndex = 0;
	
	private Hand deck = new Hand();
	/**
	 * The player entitled to play any combination, or null while the lead is held by a beatable
	 * play.
	 */
	private Player leader = null;
	private Hand lastPlayed = null;
	/**
	 * Indexed 0 to 3; the index order is the turn order used by getNextPlayer.
	 */
	Player[] seats;
	private Player currentPlayer = null;
	private Player lastOut = null;
	private int turnCount;

}
