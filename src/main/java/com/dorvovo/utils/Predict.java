package com.dorvovo.utils;

import java.util.Arrays;

/**
 * The model server's answer to a prediction request, read by Gson by field name.
 */
public class Predict {
	public static class PredictResult {
		public LongPredictResult[] longPredicts;
		public SortResult[] sortResults;
		public String[] blacklist;

		public PredictResult(LongPredictResult[] longPredicts, SortResult[] sortResults, String[] blacklist) {
			this.longPredicts = longPredicts;
			this.sortResults = sortResults;
			this.blacklist = blacklist;
		}

		/**
		 * Better when its longest prediction has more tokens than the other's longest.
		 */
		public boolean betterThan(PredictResult other) {
			return longest() > other.longest();
		}

		private int longest() {
			int longest = 0;
			for (LongPredictResult predict : longPredicts) {
				longest = Math.max(longest, predict.tokens.length);
			}
			return longest;
		}

		@Override
		public String toString() {
			return Arrays.toString(longPredicts);
		}
	}

	/**
	 * One prediction: tokens after the caret, tokens[0] being the rest of the token whose start,
	 * current, is typed already. Later empty tokens stand for whitespace. parLocations are the
	 * indexes of tokens inside parentheses.
	 */
	public static class LongPredictResult {
		public String[] tokens;
		public String current;
		public Object[] rescues;
		public Object[] rCompletions;
		public int[] parLocations;

		public LongPredictResult(String[] tokens, String current, Object[] rescues, Object[] rCompletions, int[] parLocations) {
			this.tokens = tokens;
			this.current = current;
			this.rescues = rescues;
			this.rCompletions = rCompletions;
			this.parLocations = parLocations;
		}

		@Override
		public String toString() {
			return current + "|" + String.join(" ", tokens);
		}
	}

	public static class SortResult {
		public String word;
		public double prob;
	}
}
