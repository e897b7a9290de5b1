/*
 * Tests TextNormalizer.changeNormalizedText on fullwidth ASCII, halfwidth katakana with voiced
 * marks, text over several lines, and text that needs no change.
 */
package net.talveren.gamelib.moderation.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TextNormalizerTest {

	private final TextNormalizer normalizer = new TextNormalizer();

	@Test
	public void fullwidthAsciiBecomesAscii() {
		// The plain space in the input is already ASCII and stays as it is.
		assertEquals("Abc 123!", normalizer.changeNormalizedText("\uFF21\uFF42\uFF43 \uFF11\uFF12\uFF13\uFF01"));
	}

	@Test
	public void halfwidthKatakanaBecomesFullwidthWithItsVoicedMark() {
		// A kana followed by a (semi-)voiced mark becomes one fullwidth character.
		assertEquals("\u30AC\u30AD\u30F3\u30D1",
				normalizer.changeNormalizedText("\uFF76\uFF9E\uFF77\uFF9D\uFF8A\uFF9F"));
	}

	@Test
	public void textOverSeveralLinesIsNormalisedToo() {
		// The line break is kept, and the text on each side of it is normalised.
		assertEquals("Line 1\n\u30AC", normalizer.changeNormalizedText("Line \uFF11\n\uFF76\uFF9E"));
	}

	@Test
	public void textWithNeitherIsReturnedAsItIs() {
		String text = "\u30B2\u30FC\u30E0 game";
		// assertSame checks that text needing no change comes back as the same instance, not as a
		// copy.
		assertSame(text, normalizer.changeNormalizedText(text));
	}
}
