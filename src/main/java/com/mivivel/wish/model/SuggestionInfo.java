/*
 * Wraps a list of SuggestionItem entries in a public field.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

public class SuggestionInfo {
	public ArrayList<SuggestionItem> list;
}
