/*
 * Sort criteria handed to the helper that sorts and groups word lists.
 */
package app.wordbook.list;

public enum SortOrder {
	SORT_BY_KEY,
	SORT_BY_KEY_DESC,
	SORT_BY_LEVEL,
	SORT_BY_LEVEL_DESC,
	SORT_BY_FAMILIAR,
	SORT_BY_FAMILIAR_DESC;
}
