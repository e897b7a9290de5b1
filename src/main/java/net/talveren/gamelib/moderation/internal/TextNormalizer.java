package net.talveren.gamelib.moderation.internal;

import java.text.Normalizer;

public class TextNormalizer {
	private static final String NORMALIZE_CHAR = "(?s).*[[\\uFF01-\\uFF9D][\\uFFE5]].*";

	private static final String KANA_HAN_ZEN_TBL[][] =
	{
		{"\uFF76\uFF9E", "\u30ac"},
		{"\uFF77\uFF9E", "\u30ae"},
		{"\uFF78\uFF9E", "\u30b0"},
		{"\uFF79\uFF9E", "\u30b2"},
		{"\uFF7A\uFF9E", "\u30b4"},
		{"\uFF7B\uFF9E", "\u30b6"},
		{"\uFF7C\uFF9E", "\u30b8"},
		{"\uFF7D\uFF9E", "\u30ba"},
		{"\uFF7E\uFF9E", "\u30bc"},
		{"\uFF7F\uFF9E", "\u30be"},
		{"\uFF80\uFF9E", "\u30c0"},
		{"\uFF81\uFF9E", "\u30c2"},
		{"\uFF82\uFF9E", "\u30c5"},
		{"\uFF83\uFF9E", "\u30c7"},
		{"\uFF84\uFF9E", "\u30c9"},
		{"\uFF8A\uFF9E", "\u30d0"},
		{"\uFF8B\uFF9E", "\u30d3"},
		{"\uFF8C\uFF9E", "\u30d6"},
		{"\uFF8D\uFF9E", "\u30d9"},
		{"\uFF8E\uFF9E", "\u30dc"},
		{"\uFF8A\uFF9F", "\u30d1"},
		{"\uFF8B\uFF9F", "\u30d4"},
		{"\uFF8C\uFF9F", "\u30d7"},
		{"\uFF8D\uFF9F", "\u30da"},
		{"\uFF8E\uFF9F", "\u30dd"},
		{"\uFF73\uFF9E", "\u30f4"},

		{"\uFF71", "\u30A2"},
		{"\uFF72", "\u30A4"},
		{"\uFF73", "\u30A6"},
		{"\uFF74", "\u30A8"},
		{"\uFF75", "\u30AA"},
		{"\uFF76", "\u30AB"},
		{"\uFF77", "\u30AD"},
		{"\uFF78", "\u30AF"},
		{"\uFF79", "\u30B1"},
		{"\uFF7A", "\u30B3"},
		{"\uFF7B", "\u30B5"},
		{"\uFF7C", "\u30B7"},
		{"\uFF7D", "\u30B9"},
		{"\uFF7E", "\u30BB"},
		{"\uFF7F", "\u30BD"},
		{"\uFF80", "\u30BF"},
		{"\uFF81", "\u30C1"},
		{"\uFF82", "\u30C4"},
		{"\uFF83", "\u30C6"},
		{"\uFF84", "\u30C8"},
		{"\uFF85", "\u30CA"},
		{"\uFF86", "\u30CB"},
		{"\uFF87", "\u30CC"},
		{"\uFF88", "\u30CD"},
		{"\uFF89", "\u30CE"},
		{"\uFF8A", "\u30CF"},
		{"\uFF8B", "\u30D2"},
		{"\uFF8C", "\u30D5"},
		{"\uFF8D", "\u30D8"},
		{"\uFF8E", "\u30DB"},
		{"\uFF8F", "\u30DE"},
		{"\uFF90", "\u30DF"},
		{"\uFF91", "\u30E0"},
		{"\uFF92", "\u30E1"},
		{"\uFF93", "\u30E2"},
		{"\uFF94", "\u30E4"},
		{"\uFF95", "\u30E6"},
		{"\uFF96", "\u30E8"},
		{"\uFF97", "\u30E9"},
		{"\uFF98", "\u30EA"},
		{"\uFF99", "\u30EB"},
		{"\uFF9A", "\u30EC"},
		{"\uFF9B", "\u30ED"},
		{"\uFF9C", "\u30EF"},
		{"\uFF66", "\u30F2"},
		{"\uFF9D", "\u30F3"},
		{"\uFF67", "\u30A1"},
		{"\uFF68", "\u30A3"},
		{"\uFF69", "\u30A5"},
		{"\uFF6A", "\u30A7"},
		{"\uFF6B", "\u30A9"},
		{"\uFF6C", "\u30E3"},
		{"\uFF6D", "\u30E5"},
		{"\uFF6E", "\u30E7"},
		{"\uFF6F", "\u30C3"},
		{"\uFF61", "\u3002"},
		{"\uFF62", "\u300C"},
		{"\uFF63", "\u300D"},
		{"\uFF64", "\u3001"},
		{"\uFF65", "\u30FB"},
		{"\uFF70", "\u30FC"},
		{"", ""}
	};

	/**
	 * A null argument fails at matches() with a NullPointerException. When nothing needs
	 * rewriting, the same String instance is returned.
	 */
	public String changeNormalizedText(String _current_text) {
		int i;

		if (!_current_text.matches(NORMALIZE_CHAR)) {
			return _current_text;
		}
		int j = 0;
		int idx = 0;
		StringBuffer StringBuf = new StringBuffer();
		for (j = 0; j < _current_text.length(); j++) {

			Character nCurrentChar = _current_text.charAt(j);

			// Each character is normalized on its own, so NFKC never combines it with its
			// neighbours.
			if ((nCurrentChar.compareTo('\uFF01') >= 0 && nCurrentChar
					.compareTo('\uFF60') <= 0)
					|| nCurrentChar.compareTo('\uFFE5') == 0) {
				StringBuf.append(Normalizer.normalize(String
						.valueOf(nCurrentChar), Normalizer.Form.NFKC));
			} else if (nCurrentChar.compareTo('\uFF61') >= 0
					&& nCurrentChar.compareTo('\uFF9D') <= 0) {
				// The remaining text from j on lets startsWith test a row of either length at the
				// current position.
				String startChar = _current_text.substring(j);

				// longest (voiced) sequences come first in the table
				for (i = 0; i < KANA_HAN_ZEN_TBL.length; i++) {
					if (startChar.startsWith(KANA_HAN_ZEN_TBL[i][0])) {
						StringBuf.append(KANA_HAN_ZEN_TBL[i][1]);
						j += KANA_HAN_ZEN_TBL[i][0].length() - 1;
						break;
					}

				}
				if (i >= KANA_HAN_ZEN_TBL.length) {
					StringBuf.append(nCurrentChar);
				}

			} else {
				StringBuf.append(nCurrentChar);
			}

		}

		return StringBuf.toString();
	}
}
