/*
 * A list of Hand objects, returned by Hand's combination builders.
 */
package com.solvodex.cards;

import java.util.ArrayList;

public class HandList extends ArrayList<Hand>
{
}
