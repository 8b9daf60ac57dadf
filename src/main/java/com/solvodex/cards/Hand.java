package com.solvodex.cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * A list of Candidate cards with combination builders. Many methods reorder the hand in place:
 * sortNatural, sortBySuit, getType on five cards, beats, and the combination builders. The pair,
 * triple, quad and flush builders also append a temporary sentinel and remove it before returning.
 */
public class Hand extends ArrayList<Candidate>
{
    public Hand()
    {
        super();
    }

    /**
     * Copies the elements. This is why subHand results stay valid after this hand is later
     * changed, for example when the sentinel is removed.
     */
    public Hand(final List list)
    {
        super(list);

    }

    /**
     * Fisher-Yates: each position i, from the end down, swaps with a random index in [0, i].
     */
    public void shuffle()
    {
        for(int i = this.size()-1; i>0; i--)
        {
            Collections.swap(this, i, random.nextInt(i+1)); // from natural order (start at the bottom) to random
        }
    }
    /**
     * Shallow copy: the new hand shares the same Candidate objects.
     */
    public Hand copy()
    {
        Hand ret = new Hand();
        ret.addAll(this);        
        return ret;
    }
    public void sortNatural()
    {
        // The run counting in the pair, triple and quad builders relies on this order putting
        // equal scores next to each other.
        Collections.sort(this);
    }

    /**
     * Insertion sort. Each card moves left past every card whose suit outranks its own.
     * flushCombinations relies on this grouping cards of one suit together.
     */
    public void sortBySuit()
    {
        Candidate temp;
        // shift element into the right position
        for(int p = 1; p < this.size(); p++)
        {
            int j = p;
            temp = get(p);
            // Removing first and re-inserting at j keeps the size unchanged. Before the removal,
            // get(j-1) with j = p is the card just left of p.
            this.remove(temp);
            while( (j>0) && (get(j-1).getSuit().outranks(temp.getSuit())))
            {
                --j;
            }

            this.add(j, temp);
        }
    }

    /**
     * Sorts this hand, then returns every two-card subset of each run of equal scores. Example:
     * scores 3,3,3,5 give the 3 pairs from the three 3s. An empty hand gives an empty list.
     */
    public HandList pairCombinations()
    {
        HandList ret = new HandList();
        // sort the cards in natural order
        this.sortNatural();
        // add one more card to get the run count on the last card. Since - 1 is impossible score
        // this cards will not be used but will induce a needed add in the combination list
        this.add(new Candidate(-1, null));

        // runCount counts the cards after the first one in the current run, so a run of n cards
        // has runCount n-1. At the first card of the next score, the run is therefore subHand(i -
        // runCount - 1, i).
        int runCount = 0;
        int currScore = -1;
        for(int i = 0; i < this.size(); i++)
        {
            // runcount does not contain enough cards to make a combination of two so just reset and continue
            if(currScore != this.get(i).getScore() && runCount < 1)
            {
                currScore = this.get(i).getScore();
                runCount = 0;
            }
            // shift into a different score and enough cards in the runcount to add a minimum move
            else if(currScore != this.get(i).getScore() && runCount >= 1)
            {
                // add on to the running list of moves the current number of matching cards
                ret.addAll((this.subHand(i - runCount - 1, i)).combinations(2));
                currScore = this.get(i).getScore();
                runCount = 0;
            }
            // shift into next matching card so increment
            else if(currScore == this.get(i).getScore())
            {
                runCount++;
            }

        }
        // Drops the sentinel appended above. Every return path must do this.
        this.remove(this.size() - 1);
        return ret;
    }

    /**
     * Same scheme as pairCombinations, with runs of three or more cards. Four equal scores give
     * C(4,3) = 4 triples.
     */
    public HandList tripleCombinations()
    {
        HandList ret = new HandList();
        // let's do some sorting shall we, sir.
        this.sortNatural();
        // add one more card to get the run count on the last card. Since - 1 is impossible score
        // this cards will not be used but will induce a needed add in the combination list
        this.add(new Candidate(-1, null));


        int runCount = 0;
        int currScore = -1;
        for(int i = 0; i < this.size(); i++)
        {
            // runcount does not contain enough cards to make a combination of three so just reset and continue
            if(currScore != this.get(i).getScore() && runCount < 2)
            {
                currScore = this.get(i).getScore();
                runCount = 0;
            }
            // shift into a different score and enough cards in the runcount to add a minimum move
            else if(currScore != this.get(i).getScore() && runCount >= 2)
            {
                // add on to the running list of moves the current number of matching cards
                ret.addAll((this.subHand(i - runCount - 1, i)).combinations(3));
                currScore = this.get(i).getScore();
                runCount = 0;
            }
            // shift into next matching card so increment
            else if(currScore == this.get(i).getScore())
            {
                runCount++;
            }
        }
        this.remove(this.size() - 1);

        return ret;
    }

    /**
     * Each run of exactly four equal scores is combined with every card of a different score.
     * Example: four 7s in a 13-card hand give 9 five-card hands.
     */
    public HandList quadCombinations()
    {
        HandList ret = new HandList();
        // let's do some sorting shall we, sir.
        HandList currCombinations =  new HandList();
        this.sortNatural();
        // add one more card to get the run count on the last card. Since - 1 is impossible score
        // this cards will not be used but will induce a needed add in the combination list
        this.add(new Candidate(-1, null));


        int runCount = 0;
        int currScore = -1;
        // need a list of all possible combinations that have 4 of the same type of card
        // add each possible combination as a seperate hand in the HandList
        for(int i = 0; i < this.size(); i++)
        {
            // runcount does not contain enough cards to make a combination of four so just reset and continue
            if(currScore != this.get(i).getScore() && runCount < 3)
            {
                currScore = this.get(i).getScore();
                runCount = 0;
            }
            // shift into a different score and enough cards in the runcount to add a minimum move
            else if(currScore != this.get(i).getScore() && runCount == 3)
            {
                // add on to the running list of moves the current number of matching cards
                currCombinations.add((this.subHand(i - runCount - 1, i)));
                currScore = this.get(i).getScore();
                runCount = 0;
            }
            // shift into next matching card so increment
            else if(currScore == this.get(i).getScore())
            {
                runCount++;
            }
        }
        // get rid of the extra sentinel card we added
        this.remove(this.size() - 1);


        // for each possible four card we add to our new combination list extra hands that have this combo plus
        // a remaining different card.
        for(int i = 0; i < currCombinations.size(); i++)
        {
            // Runs after the sentinel has been removed, so it is never used as the fifth card.
            for(int j = 0; j < this.size(); j++)
            {
                if(currCombinations.get(i).get(0).getScore() != this.get(j).getScore())
                {
                    Hand tempHnd = currCombinations.get(i).copy();
                    tempHnd.add(this.get(j));
                    ret.add(tempHnd);
                }
            }
        }
        return ret;

    }

    /**
     * Singles are taken in the current order before sorting. Afterwards the hand is left in suit
     * order by flushCombinations.
     */
    public HandList allCombinations()
    {
        HandList ret = new HandList();
        for(int i = 0; i < this.size(); i++)
        {
            Hand temp = new Hand();
            temp.add(this.get(i));
            ret.add(temp);
        }
        // lets do some sorting shall we, sir.
        this.sortNatural();

        HandList pairList = pairCombinations();
        HandList tripleList = tripleCombinations();

        ret.addAll(pairList);
        ret.addAll(tripleList);
        ret.addAll(quadCombinations());
        ret.addAll(fiveCardCombinations());
        ret.addAll(flushCombinations());
        // Reuses the pair and triple lists: every triple plus every pair of a different score
        // forms a full house.
        ret.addAll(crossCombine(tripleList, pairList));

        return ret;
    }

    /**
     * Half-open range [startIndex, endIndex), copied into a new Hand.
     */
    private Hand subHand(final int startIndex, final int endIndex)
    {
        return new Hand(super.subList(startIndex, endIndex));
    }

    // builds the straights from cards of distinct rank, then the variants that swap in
    // cards of a repeated rank
    public HandList fiveCardCombinations()
    {
        // used for basic straights
        HandList ret = new HandList();
        HandList tempCombos = new HandList();
        HandList StraightList = new HandList();
        HandList RestList = new HandList();
        Hand Duplicates = new Hand();
        Hand testHand = this.copy();

        // Keeps the first card of each score in testHand. Later cards of the same score go to
        // Duplicates. The null check stops a card from being added twice when three or more share
        // a score.
        for(int i = 0; i < this.size(); i++)
        {
            for(int j = i + 1; j < this.size(); j++)
            {
                if( testHand.get(j) != null && this.get(i).getScore() == testHand.get(j).getScore())
                {
                    Duplicates.add(this.get(j));
                    testHand.set(j, null);
                }

            }
        }
        // Walks backwards so that removals do not shift indices still to be checked.
        for(int i = this.size() - 1; i >= 0; i--)
            if(testHand.get(i) == null)
                testHand.remove(i);

        // straights are dealt with using non-repeating cards
        // that way easy straight finding algorithms from poker can be used
        // variants using cards of a repeated rank are built from the RestList below
        if(testHand.size() >= 5)
        {
            testHand.sortNatural();
            // testHand now holds distinct scores in ascending order, so each window of five that
            // getType accepts as a straight is a straight with no repeated score.
            for(int i = 0; i <= testHand.size() - 5; i++)
            {
                HandType type = testHand.subHand(i, i + 5).getType();
                if (type == HandType.STRAIGHT || type == HandType.STRAIGHTFLUSH)
                    // no duplicates
                    StraightList.add(testHand.subHand(i, i + 5));


            }

            for(int i = 0; i < specialStraights.length; i++)
            {
                Hand tempHand = new Hand();
                int k = 0;
                // Matches the pattern entries in order against the ascending hand, so each
                // specialStraights row must also ascend.
                for(int j = 0; j < testHand.size(); j++)
                {
                    if(testHand.get(j).getScore() == specialStraights[i][k])
                    {
                        tempHand.add(testHand.get(j));
                        k++;
                    }
                }
                if(tempHand.size() == 5)
                    StraightList.add(tempHand);
            }
            ret.addAll(StraightList);
        }


        boolean bailout = false;
        // Builds every non-empty subset of Duplicates with no repeated score. This is 2^d - 1
        // subsets before filtering, where d is the number of duplicates. Example: 5a, 5b, 9 keep
        // 5a, 5b, 9, {5a,9} and {5b,9}.
        for(int i = 1; i <= Duplicates.size(); i++)
        {
            tempCombos = Duplicates.combinations(i);
            // Iterates backwards because a rejected subset is removed in place.
            for(int j = tempCombos.size() - 1; j >= 0; j--)
                for(int k = 0; k < tempCombos.get(j).size(); k++)
                {
                    for(int m = k + 1; m < tempCombos.get(j).size(); m++)
                    {
                        if(tempCombos.get(j).get(k).getScore() == tempCombos.get(j).get(m).getScore())
                        {
                            bailout = true;
                            tempCombos.remove(j);
                            break;
                        }
                    }
                    if(bailout)
                    {
                        bailout = false;
                        break;
                    }
                }
            RestList.addAll(tempCombos);
        }


        for(int i = 0; i < StraightList.size(); i++)
        {
            for(int j = 0; j < RestList.size(); j++)
            {
                Hand tempRet = StraightList.get(i).copy();
                // Keeps a variant only if at least one straight card was swapped for a same-score
                // card from the subset.
                if(tempRet.replaceWeaker(RestList.get(j)))
                    ret.add(tempRet);
            }

        }

        // Removes hands equal card by card to a later one, compared by position with isTied. This
        // works because every hand here has five cards in ascending score order. Slots are nulled
        // first and removed afterwards so that indices stay fixed while comparing.
        for(int i = 0; i < ret.size(); i++)
            for(int j = i + 1; j < ret.size(); j++)
            {
                boolean isMatch = true;
                for(int k = 0; k < 5; k++)
                    if(!ret.get(i).get(k).isTied(ret.get(j).get(k)))
                    {
                        isMatch = false;
                        break;
                    }
                if(isMatch)
                {
                    ret.set(i, null);
                    break;
                }

            }

        for(int i = ret.size() - 1; i >= 0; i--)
        {
            if(ret.get(i) == null)
                ret.remove(i);
        }
        return ret;
    }

    /**
     * Sorts this hand by suit and returns every five-card subset of each suit with five or more
     * cards. Straight flushes are dropped because fiveCardCombinations already builds them.
     */
    public HandList flushCombinations()
    {
        Suit currSuit = null;
        HandList ret = new HandList();
        // let's do some sorting shall we, sir.
        this.sortBySuit();
        // add one more card to get the run count on the last card. Since - 1 is impossible score
        // this cards will not be used but will induce a needed add in the combination list
        this.add(new Candidate(-1, null));


        int runCount = 0;
        for(int i = 0; i < this.size(); i++)
        {
            // runcount does not contain enough cards to make a combination of five so just reset and continue
            if(currSuit != this.get(i).getSuit() && runCount < 4)
            {
                currSuit = this.get(i).getSuit();
                runCount = 0;
            }
            // shift into a different suit and enough cards in the runcount to add a minimum move
            else if(currSuit != this.get(i).getSuit() && runCount >= 4)
            {
                // add on to the running list of moves the current number of matching cards

                ret.addAll((this.subHand(i - runCount - 1, i)).combinations(5));
                currSuit = this.get(i).getSuit();
                runCount = 0;
            }
            // shift into next matching card so increment
            else if(currSuit == this.get(i).getSuit())
            {
                runCount++;
            }

        }
        this.remove(this.size() - 1);
        if(ret.size() != 0)
            for(int i = ret.size() - 1; i >= 0; i--)
                if(ret.get(i).getType() == HandType.STRAIGHTFLUSH)
                    ret.remove(i);
        return ret;
    }

    /**
     * Compares only the first card of each hand, so each hand is taken to be all one score.
     */
    public HandList crossCombine(HandList firstList, HandList secondList)
    {
        HandList ret = new HandList();
        for (int i = 0; i < firstList.size(); i++)
        {
            for (int j = 0; j < secondList.size(); j++)
            {
                if (firstList.get(i).get(0).getScore() != secondList.get(j).get(0).getScore())
                {
                    Hand tempHnd = new Hand();
                    tempHnd.addAll(firstList.get(i));
                    tempHnd.addAll(secondList.get(j));
                    ret.add(tempHnd);
                }
            }
        }
        return ret;
    }

    /**
     * Replaces each card with a test card of the same score whose isTied check against it is
     * false. Returns true if any replacement happened.
     */
    public boolean replaceWeaker(Hand testHand)
    {
        boolean EqualNotBetter = false;
        for (int i = 0; i < this.size(); i++)
        {
            for (int j = 0; j < testHand.size(); j++)
            {
                if (this.get(i).isTied(testHand.get(j)) == false)
                {
                    if (this.get(i).getScore() == testHand.get(j).getScore())
                    {
                        this.set(i, testHand.get(j));
                        EqualNotBetter = true;
                    }
                }
            }
        }
        return EqualNotBetter;
    }


    /**
     * Matches by score and suit rather than by reference, so a newly built Candidate finds the
     * card.
     */
    public boolean containsCard(final Candidate testCard)
    {
        boolean ret = false;
        // I am guilty of being more verbose than useful here- but clarity is emminently more important than terseness.
        for (int i = 0; i < this.size(); i++)
        {
            if (this.get(i).getScore() == testCard.getScore() && this.get(i).getSuit() == testCard.getSuit())
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Removes only the first matching card. Does nothing when no card matches.
     */
    public void removeCard(final Candidate testCard)
    {
        // I am guilty of being more verbose than useful here- but clarity is eminently more important than terseness.
        for (int i = 0; i < this.size(); i++)
        {
            if (this.get(i).getSuit() == testCard.getSuit() && this.get(i).getScore() == testCard.getScore())
            {
                this.remove(i);
                break;
            }
        }

    }

    /**
     * Hands of different sizes never beat each other, and only sizes 1, 2, 3 and 5 can win. Pairs
     * and five-card hands are re-sorted in place, including testHand.
     */
    public boolean beats(final Hand testHand)
    {
        if (testHand.size() != this.size()) return false;
        if(testHand.size() == 1)
        {
            // singles - logic is simple, just compares the two cards
            if (this.get(0).isBetterThan(testHand.get(0)))
                return true;
        }
        else if(testHand.size() == 2)
        {
            if(this.getType() == HandType.PAIR && testHand.getType() == HandType.PAIR)
            {
                if (this.get(0).getScore() > testHand.get(0).getScore())
                    return true;

                else if (this.get(0).getScore() == testHand.get(0).getScore())
                    // same rank, so the pairs are decided by their suits
                {
                    // After both hands are sorted by suit, the cards at index 1 are compared.
                    this.sortBySuit();
                    testHand.sortBySuit();
                    if(this.get(1).isBetterThan(testHand.get(1)))
                        return true;
                }
            }
        }
        else if(testHand.size() == 3)
        {
            if(this.getType() == HandType.TRIPLE && testHand.getType() == HandType.TRIPLE
                    && this.get(0).isBetterThan(testHand.get(0)))
                return true;
        }

        else if(testHand.size() == 5)
        {
            if(this.isFiveCardHand() && testHand.isFiveCardHand())
            {
                HandType thisType = this.getType();
                HandType testType = testHand.getType();
                // Uses the declaration order of HandType, so reordering its constants changes
                // which five-card types win. A lower type falls through to false.
                if(thisType.ordinal() > testType.ordinal())
                    return true;

                // hand types are the same so logic to compare is hand type specific
                else
                {
                    // first sort using natural
                    this.sortNatural();
                    testHand.sortNatural();
                    // fullhouses
                    if(thisType == HandType.FULLHOUSE && testType == HandType.FULLHOUSE)
                    {
                        int nmHndIdx, tmHndIdx;
                        // triple ordering is 0->2 or 2->4 return the position of the triple
                        nmHndIdx = (this.get(1).getScore() == this.get(2).getScore()) ? 0 : 4;
                        tmHndIdx = (testHand.get(1).getScore() == testHand.get(2).getScore()) ? 0 : 4;
                        if(this.get(nmHndIdx).getScore() > testHand.get(tmHndIdx).getScore())
                            return true;
                    }
                    // four of a kinds compare the rank of the four
                    else if(thisType == HandType.FOUR && testType == HandType.FOUR)
                    {
                        int nmHndIdx, tmHndIdx;
                        // four ordering is 0->3 or 1->4 return the position of the four
                        nmHndIdx = (this.get(0).getScore() == this.get(1).getScore()) ? 0 : 4;
                        tmHndIdx = (testHand.get(0).getScore() == testHand.get(1).getScore()) ? 0 : 4;
                        if(this.get(nmHndIdx).getScore() > testHand.get(tmHndIdx).getScore())
                            return true;
                    }
                    // flushes compare the suit first, then the highest card
                    else if( thisType == HandType.FLUSH && testType == HandType.FLUSH)
                    {
                        if (this.get(0).getSuit().outranks(testHand.get(0).getSuit()))
                            return true;
                        else if(this.get(0).getSuit() == testHand.get(0).getSuit())
                            return this.get(4).isBetterThan(testHand.get(4));
                        else
                            return false;
                    }
                    // otherwise the types are equal, so compare the highest cards
                    else if(thisType.ordinal() == testType.ordinal())
                    {
                        return this.get(4).isBetterThan(testHand.get(4));
                    }
                }
            }
        }
        return false;
    }

    public boolean hasCard(final Candidate testcard)
    {
        // I am guilty of being more verbose than useful here- but clarity is emminently more important than terseness.
        boolean ret = false;
        for (int i = 0; i < this.size(); i++)
        {
            if (this.get(i).getScore() == testcard.getScore() && this.get(i).getSuit() == testcard.getSuit())
            {
                ret = true;
                break;
            }
        }
        return ret;
    }
    /**
     * Returns all C(n, size) subsets. size 0 gives one empty hand, and size > n gives none. Within
     * each subset the cards run from highest index to lowest.
     */
    public HandList combinations(int size)
    {
        Stack<Candidate> stck = new Stack<Candidate>();
        HandList retval = new HandList();
        collectCombinations(retval, this.size(), size, stck);
        return retval;
    }

    private void collectCombinations(ArrayList<Hand> returnList, int totalSize, int combinationSize, Stack<Candidate> tempList)
    {
        if (combinationSize == 0)
        {
            Hand tempHand = new Hand();
            for (int i = 0; i < tempList.size(); i++)
            {
                // Copies the stack because it keeps changing as the recursion goes on.
                tempHand.add(tempList.get(i));
            }
            returnList.add(tempHand);
        }
        else
        {
            if (totalSize == 0)
            {
                return;
            }
            else
            {
                // First takes the card at totalSize-1, then leaves it out. Pop restores the stack
                // between the two branches.
                tempList.push(this.get(totalSize - 1));
                collectCombinations(returnList, totalSize - 1,combinationSize - 1, tempList);
                tempList.pop();
                collectCombinations(returnList, totalSize - 1,combinationSize, tempList);
            }

        }
    }
    public boolean isFiveCardHand()
    {
        return this.size() == 5 && this.getType() != HandType.NOTACOMBINATION;
    }

    /**
     * Sorts the hand in place when it holds five cards. Sizes 0, 4 and over 5 are never a
     * combination.
     */
    public HandType getType()
    {
        if(this.size() == 2)
            return (this.get(0).getScore() == this.get(1).getScore()) ? HandType.PAIR : HandType.NOTACOMBINATION;
        if(this.size() == 1)
            return HandType.SINGLE;
        if(this.size() == 3)
            return (this.get(0).getScore() == this.get(1).getScore() && this.get(1).getScore() == this.get(2).getScore() ) ? HandType.TRIPLE : HandType.NOTACOMBINATION;
        if(this.size() == 5)
        {
            this.sortNatural();
            int currScore = this.get(0).getScore();
            boolean isAStraight = true;
            for(int i = 1; i < 5; i++)
            {
                currScore++;
                if (currScore != this.get(i).getScore())
                {
                    isAStraight = false;
                    break;
                }
            }
            if(isAStraight == false)
            {
                for(int i = 0; i < specialStraights.length; i++)
                {
                    if(matchesRanks(this, specialStraights[i]))
                    {
                        isAStraight = true;
                        break;
                    }
                }
            }
            boolean isAFlush = true;
            for(int i = 1; i < 5; i++)
            {
                if (this.get(0).getSuit() != this.get(i).getSuit())
                {
                    isAFlush = false;
                    break;
                }
            }

            if(isAStraight && isAFlush)
                return HandType.STRAIGHTFLUSH;
            if(isAStraight)
                return HandType.STRAIGHT;
            if(isAFlush)
                return HandType.FLUSH;
            // Full house patterns after sorting: AAABB or AABBB. These are tested before FOUR, and
            // neither pattern matches AAAAB.
            if( (this.get(0).getScore() == this.get(1).getScore() && this.get(1).getScore() == this.get(2).getScore()
                    && this.get(3).getScore() == this.get(4).getScore() )
                    ||

                    (this.get(0).getScore() == this.get(1).getScore() &&  this.get(2).getScore() == this.get(3).getScore()
                    && this.get(3).getScore() == this.get(4).getScore() ) )
                return HandType.FULLHOUSE;

            if( (this.get(0).getScore() == this.get(1).getScore() && this.get(1).getScore() == this.get(2).getScore()
                    && this.get(2).getScore() == this.get(3).getScore() )
                    ||
                    (this.get(1).getScore() == this.get(2).getScore() &&  this.get(2).getScore() == this.get(3).getScore()
                    && this.get(3).getScore() == this.get(4).getScore() ) )
                return HandType.FOUR;
            return HandType.NOTACOMBINATION;
        }
        return HandType.NOTACOMBINATION;
    }

    /**
     * getType calls this only after sorting, comparing scores position by position.
     */
    private boolean matchesRanks(Hand other, int[] ranks)
    {
        boolean isMatch = false;
        if(other.size() == ranks.length)
        {
            isMatch = true;
            for(int i = 0; i < ranks.length; i++)
            {
                if(this.get(i).getScore() != ranks[i])
                {
                    isMatch = false;
                    break;
                }

            }
        }
        return isMatch;
    }

    /**
     * Score sets also accepted as straights, besides five consecutive scores. Each row holds five
     * ascending scores.
     */
    private static final int[][] specialStraights =
            {
                    {0, 1, 2, 11, 12},
                    {0, 1, 2, 3, 12}
            };
    /**
     * One generator shared by every shuffle.
     */
    private static Random random = new Random();
}
