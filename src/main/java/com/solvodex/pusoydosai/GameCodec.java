/*
 * Converts a Game to and from the comma-separated text carried by GAME messages, and a hand to and
 * from pipe-separated cards. encodeState writes four hands, the last played cards or null, the
 * current seat, the leader seat, the turn count and four names. decodeState reads the same twelve
 * fields by position, so the two methods must change together.
 */
package com.solvodex.pusoydosai;

import com.solvodex.cards.Candidate;
import com.solvodex.cards.Game;
import com.solvodex.cards.Hand;
import com.solvodex.cards.Player;
import com.solvodex.cards.Suit;

public class GameCodec {

	/**
	 * The delimiters *, #, | and comma are stripped from names because they mark message, card and
	 * field boundaries. A name left empty becomes Unnamed so that no field is empty, since split drops
	 * trailing empty fields.
	 */
	public static String encodeState(Game game) {
		
		//format: seat1hand,...,seat4hand,lastPlayed,sideIndex,leaderIndex,turnCount,name1,...,name4
		String ret = "";
		for(int i = 0; i < 4; i++){
			ret += encodeCards(game.getSeats()[i].getHand());
			ret += ",";
		}
		
		
		Hand lastPlayed = game.getLastPlayed();
		
		if(lastPlayed != null){
			ret+=  encodeCards(lastPlayed);
		}else{
			ret += "null";
		}
		
		ret += ",";
		// Seats are written as indexes because the receiver rebuilds its own Player objects.
		ret += game.seatIndex((Player)(game.getSide()))+ ",";
		ret += game.seatIndex(game.getLeader())+ ",";
		ret += game.getTurnCount();
		
		for(int i = 0; i < 4; i++){
			String name = game.getSeats()[i].getName().replace("*", "").replace("#", "").replace("|", "").replace(",", "").trim();
			if(name.equals("")){
				ret += ",Unnamed";
			}
			else{
				ret += "," + name;
			}
		}
		
		return ret;
	
		
	}
	
	public static String encodeCards(Hand hand){
		
		String ret = "";
		for(int i = 0; i < hand.size(); i++){
			Candidate c = hand.get(i);
			// Each card is its score followed by the suit's initial. For example, score 10 of
			// Heart gives 10H, and a hand of 3D and 10H gives 3D|10H.
			ret = ret + c.getScore() + c.getSuit().toString().charAt(0);
			if(i != hand.size() -1){
				ret += "|";
			}
		}
		
		return ret;
	}
	
	public static Game decodeState(String s){
		
		
		// An empty hand encodes as nothing between two commas. split keeps such inner empty
		// fields, and the trailing name fields are never empty.
		String[] splitstring = s.split(",");
		Player[] seats = new Player[4];
		for(int i = 0; i < 4; i++){
			seats[i] = new Player();
			seats[i].getHand().addAll(decodeCards(splitstring[i]));
		}
		
		Hand lp = null;
		if(!splitstring[4].equals("null")){
			lp = decodeCards(splitstring[4]);
		}
		int currentPlayer = Integer.parseInt(splitstring[5]);
		int leaderIndex = Integer.parseInt(splitstring[6]);
		// A leader index of -1 means no leader. Any other out-of-range seat throws
		// IllegalArgumentException, which the session catches to drop the message.
		if(currentPlayer < 0 || currentPlayer >= seats.length || leaderIndex < -1 || leaderIndex >= seats.length){
			throw new IllegalArgumentException();
		}
		Player leader = leaderIndex == -1 ? null : seats[leaderIndex];
		
		int turnCount = Integer.parseInt(splitstring[7]);
		
		for(int i = 8; i < 12; i++){
			seats[i-8].setName(splitstring[i]);
		}
		Game ret = new Game(seats,leader, seats[currentPlayer], turnCount, lp);
		
		
		return ret;
	}

	

	public static Hand decodeCards(String encodedCards) {
			Hand ret = new Hand();
			if(encodedCards.length() == 0){
				return ret;
			}
			String[] cartas = encodedCards.split("\\|");
			for(int i = 0; i < (cartas.length);i++){
				String carta = cartas[i];
				char suit;
				int value = 0;
				if(carta.length() == 3){
					// A length of three means a two-digit score such as 10H; otherwise the score
					// is one digit and the suit is the second character.
					value = Integer.parseInt(carta.charAt(0) + ""  + carta.charAt(1));
					suit = carta.charAt(2);
				}else{
					value = Integer.parseInt(carta.charAt(0) + "");
					suit = carta.charAt(1);
				}
				
				Suit s;
				
				switch(suit){
				case 'D' : s = Suit.Diamond; break;
				case 'H' : s = Suit.Heart; break;
				case 'C' : s = Suit.Clover; break;
				case 'S' : s = Suit.Spade; break;
				// The letters match the initials that encodeCards writes; any other letter is
				// rejected.
				default : throw new AssertionError();
					
				}
				
				ret.add(new Candidate(value, s));
				
			}
		
		return ret;
	}
}
