/*
 * Opaque move that the search stores in nodes and hands back without inspecting it.
 */
package com.solvodex.search;

public interface Move {
}
