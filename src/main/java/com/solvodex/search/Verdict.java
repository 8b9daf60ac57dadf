/*
 * Result of applying a move; an error makes the search throw SearchException.
 */
package com.solvodex.search;

public interface Verdict {
	public boolean hasError();
}
