/*
 * Sorts SortModel rows for the letter index: rows whose sort letter is "#" go after all others,
 * and the rest compare by plain String order of their sort letters.
 */
package com.velnonia.mobilephoneclient.ui.sortlistview;

import java.util.Comparator;

/**
 * Orders contacts by sort letter A..Z, with "#" entries last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		// "#"排在最后
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
