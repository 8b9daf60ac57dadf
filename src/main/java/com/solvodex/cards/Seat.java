/*
 * A Seat is a Monte Carlo search that passes its root position, starting side, move generator,
 * exploration coefficient and goal straight to MonteCarloSearch.
 */
package com.solvodex.cards;

import com.solvodex.search.Goal;
import com.solvodex.search.MonteCarloSearch;
import com.solvodex.search.MoveGenerator;
import com.solvodex.search.Position;
import com.solvodex.search.Side;

public class Seat extends MonteCarloSearch
{
    public Seat(Position root, Side initialSide, MoveGenerator moveGenerator, 
            float explorationCoefficient, Goal goal)
    {
        super(root, initialSide, moveGenerator, explorationCoefficient, goal);
    }
    
}
