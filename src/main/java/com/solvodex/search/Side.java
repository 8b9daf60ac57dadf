/*
 * Opaque player identity passed to positions and the move generator.
 */
package com.solvodex.search;

public interface Side {

}
