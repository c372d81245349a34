/*
 * Tests PredictCache on its own. put keeps the better of two results for a prefix and drops the
 * oldest entries beyond CACHE_SIZE. update moves a prediction made for an older prefix forward
 * onto newly typed text, or returns null once the new text no longer fits the prediction.
 */
package com.dorvovo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dorvovo.utils.Predict;

import org.junit.Test;

public class PredictCacheTest {
	/**
	 * Builds a result with a single prediction, where current is the already typed start of the
	 * token whose rest is tokens[0].
	 */
	static Predict.PredictResult result(String current, int[] parLocations, String... tokens) {
		Predict.LongPredictResult predict = new Predict.LongPredictResult(tokens, current, new Object[0], new Object[0], parLocations);
		return new Predict.PredictResult(new Predict.LongPredictResult[] { predict }, new Predict.SortResult[0], new String[0]);
	}

	@Test
	public void putKeepsTheBetterResultAndEvictsTheOldest() {
		PredictCache cache = new PredictCache();
		Predict.PredictResult two = result("", new int[0], "a", "b");
		cache.put("p", two);
		// A one-token result is not betterThan a two-token one, so the first result stays.
		cache.put("p", result("", new int[0], "a"));
		assertSame(two, cache.get("p"));
		cache.put("q", two);
		Predict.PredictResult three = result("", new int[0], "a", "b", "c");
		cache.put("p", three);
		// Putting p again moves it behind q, to the newest end of the list.
		assertEquals("p", cache.cache.get(1).getFirst());
		for (int i = 0; i < 9; i++) {
			cache.put("x" + i, two);
		}
		// After the nine puts, q, the oldest entry, is gone, while p, put later, is kept.
		assertEquals(PredictCache.CACHE_SIZE, cache.cache.size());
		assertNull(cache.get("q"));
		assertSame(three, cache.get("p"));
	}

	@Test
	public void updateCarriesThePredictionForwardAsTheUserTypes() {
		Predict.PredictResult println = result("pr", new int[] { 2 }, "intln", "(", "a", ")", ";");
		// When the prefix is unchanged, the same result object comes back.
		assertSame(println, PredictCache.update("x.pr", "x.pr", println));

		// The typed "i" moves from tokens[0] into current: "intln" becomes "ntln" and "pr" becomes
		// "pri".
		Predict.LongPredictResult inToken = PredictCache.update("x.pr", "x.pri", println).longPredicts[0];
		assertArrayEquals(new String[] { "ntln", "(", "a", ")", ";" }, inToken.tokens);
		assertEquals("pri", inToken.current);

		// Typing on narrows the predictions to those that still fit.
		Predict.PredictResult both = new Predict.PredictResult(new Predict.LongPredictResult[] { println.longPredicts[0],
				result("pr", new int[0], "int", "(", "b", ")").longPredicts[0] }, null, null);
		// "in" fits both "intln" and "int". "printl" fits only "intln", because "int" is followed
		// by "(".
		assertEquals(2, PredictCache.update("x.pr", "x.prin", both).longPredicts.length);
		assertEquals(1, PredictCache.update("x.pr", "x.printl", both).longPredicts.length);
		Predict.PredictResult arguments = new Predict.PredictResult(new Predict.LongPredictResult[] {
				result("pr", new int[0], "intln", "(", "abc", ")", ";").longPredicts[0], println.longPredicts[0] }, null, null);
		// After "println(", the typed "ab" fits the argument "abc" but not "a" followed by ")".
		// Only one prediction is left, and its remaining token is "c".
		Predict.LongPredictResult[] inArgument = PredictCache.update("x.pr", "x.println(ab", arguments).longPredicts;
		assertEquals(1, inArgument.length);
		assertEquals("c", inArgument[0].tokens[0]);

		// Typing "intln(" uses up two tokens, so parLocations moves from 2 to 0. tokens[0] is
		// empty because "(" has been typed in full.
		Predict.LongPredictResult pastTokens = PredictCache.update("x.pr", "x.println(", println).longPredicts[0];
		assertArrayEquals(new String[] { "", "a", ")", ";" }, pastTokens.tokens);
		assertEquals("(", pastTokens.current);
		assertArrayEquals(new int[] { 0 }, pastTokens.parLocations);

		// Empty tokens stand for the whitespace typed between tokens.
		Predict.PredictResult assignment = result("x", new int[0], "", "", "=", "", "1", ";");
		// The typed " = 1" matches the empty token after "x", then "=", then another empty token,
		// then "1". This leaves current "1", an empty rest for it, and ";".
		Predict.LongPredictResult spaced = PredictCache.update("int x", "int x = 1", assignment).longPredicts[0];
		assertArrayEquals(new String[] { "", ";" }, spaced.tokens);
		assertEquals("1", spaced.current);
	}

	@Test
	public void updateGivesNullWhenTheTextLeavesThePrediction() {
		Predict.PredictResult println = result("pr", new int[] { 2 }, "intln", "(", "a", ")", ";");
		// The three cases: "y.pri" differs before the old prefix ends, "x.prx" leaves tokens[0],
		// and "x.println(b" contradicts the argument "a".
		assertNull(PredictCache.update("x.pr", "y.pri", println));
		assertNull(PredictCache.update("x.pr", "x.prx", println));
		assertNull(PredictCache.update("x.pr", "x.println(b", println));
	}
}
