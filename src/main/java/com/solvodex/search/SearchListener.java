/*
 * Hooks the search calls around its simulations.
 */
package com.solvodex.search;

public interface SearchListener {

	public void beforeSimulation();

	public void afterSimulation();
}
