/*
 * Chooses which word partition a list shows: all, familiar, or unfamiliar.
 */
package app.wordbook.list;

public enum FamiliarFilter {
	ALL,
	YES,
	NO;
}
