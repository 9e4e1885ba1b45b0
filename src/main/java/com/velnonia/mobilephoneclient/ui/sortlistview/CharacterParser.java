/*
 * getSelling walks the input and sends each run of Han characters to one ICU Transliterator, built
 * once for the eagerly created singleton, while copying every other character unchanged.
 */
package com.velnonia.mobilephoneclient.ui.sortlistview;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into pinyin, e.g. "李明" gives "liming". The platform's ICU
 * transliterator does the conversion.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	/** 汉字转小写无声调拼音 */
	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		// The chained rules romanise Han text, strip accents down to plain ASCII and lower-case
		// the result.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	/**
	 * Returns the full lowercase pinyin of the Chinese characters, syllables joined without
	 * separators; every other character is kept as it is. Each run of Chinese characters is
	 * converted as a whole, so readings that depend on the neighbour come out right.
	 */
	public synchronized String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		// chs must not be null. For example "a李明1" appends 'a', converts the run "李明" to "liming",
		// then appends '1', giving "aliming1".
		while (i < chs.length()) {
			int start = i;
			while (i < chs.length() && isChinese(chs.charAt(i))) {
				i++;
			}
			if (i > start) {
				// 音节间的空格去掉
				buffer.append(transliterator.transliterate(chs.substring(start, i)).replace(" ", ""));
			} else {
				buffer.append(chs.charAt(i));
				i++;
			}
		}
		return buffer.toString();
	}

	private boolean isChinese(char c) {
		// Each UTF-16 char is tested on its own against the HAN script.
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}
}
