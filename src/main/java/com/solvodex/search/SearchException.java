/*
 * Thrown when applying a move yields a verdict with an error; it keeps that verdict.
 */
package com.solvodex.search;

public class SearchException extends Exception {
	private Verdict verdict;

	public SearchException(Verdict verdict) {
		this.verdict = verdict;
	}
}
