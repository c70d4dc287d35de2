/*
 * Names where the memo list model draws its visible words from.
 */
package app.wordbook.list;

public enum ListSource {
	NONE,
	HISTORY,
	SCB,
	SC_EC,
	SC_CE;
}
