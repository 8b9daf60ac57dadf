/*
 * Outcomes of checking or applying a move, returned to the search as Verdicts. Every value except
 * Success reports hasError true, and toString gives its message text. WrongSize and
 * InvalidMoveSize share the same text.
 */
package com.solvodex.cards;

public enum MoveResult implements com.solvodex.search.Verdict
{
    Error(true, "Error"),
    NotYourCards(true, "Not your cards"),
    InvalidMoveSize(true, "Invalid number of cards"),
    WrongSize(true, "Invalid number of cards"),
    WrongCombination(true, "Wrong combination of cards"),
    MustBeHigher(true, "Move must be higher than previous move"),
    PassNotAllowed(true, "Pass is not allowed"),
    FirstMoveMustContain3Clover(true, "Use a 3 Clover card."),
    NotYourTurn(true, "Not your turn"),
    Success(false, "Success"),
    ;
    
    MoveResult(final boolean error, final String message)
    {
        this.error = error;
        this.message = message;
    }
    
    @Override
    public boolean hasError()
    {
        return error;
    }
    private boolean error;
    
    @Override
    public String toString()
    {
        return message;
    }
    String message;
}
