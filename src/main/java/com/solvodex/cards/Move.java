/*
 * A Move is either a pass or a play of a Hand. It is built only through the two factories, because
 * the setters are private. A play keeps the given Hand itself rather than a copy.
 */
package com.solvodex.cards;

public class Move implements com.solvodex.search.Move
{
    public static Move passMove()
    {
        Move ret = new Move();
        ret.setPass(true);
        return ret;
        
    }
    public static Move playMove(final Hand cards)
    {
        Move ret = new Move();
        ret.setCards(cards);
        return ret;
    }
    
    public boolean isPass()
    {
        return pass;
    }
    private void setPass(final boolean pass)
    {
        this.pass = pass;
    }
    public Hand getCards()
    {
        return cards;
    }
    private void setCards(final Hand cards)
    {
        this.cards = cards;
    }
    
    private boolean pass = false;
    private Hand cards;
    
}
