/*
 * A Player is a search side that holds a hand plus other per-player data: a move list, an
 * attachment, a name, an active flag and a Seat. Game identifies players by reference and treats a
 * player with an empty hand as out. The hand is created once and returned directly, so callers
 * change it in place.
 */
package com.solvodex.cards;

import com.solvodex.search.Side;

public class Player implements Side
{

    public Seat getSeat()
    {
        return seat;
    }

    public void setSeat(Seat seat)
    {
        this.seat = seat;
    }

    public Hand getHand() 
    {
        return hand;
    }

    public HandList getMoves()
    {
        return moves;
    }

    public void setMoves(final HandList moves)
    {
        this.moves = moves;
    }

    public Object getAttachment() 
    {
        return attachment;
    }

    public void setAttachment(final Object attachment)
    {
        this.attachment = attachment;
    }
    
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	public boolean isActive()
	{
		return active;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	
	private Hand hand = new Hand();
	private HandList moves;
	private Object attachment;
	private String name = "";
	private Seat seat = null;
	private boolean active = true;
}
