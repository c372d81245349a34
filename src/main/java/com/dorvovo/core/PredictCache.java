/*
 * Caches completion results per prefix and adapts a cached result once more text is typed. put and
 * get share one synchronized list, oldest first, so put evicts from the front and get scans from
 * the back. The static update walks the longest prediction's tokens through the newly typed
 * suffix, then cuts every prediction at that point, with filterParLocations shifting par indexes
 * by the same count. A null from update means the cached result no longer fits the input.
 */
package com.dorvovo.core;

import com.dorvovo.utils.Pair;
import com.dorvovo.utils.Predict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Process-wide store of recent prediction results keyed by exact prefix text. It holds at most
 * CACHE_SIZE entries, each with a unique prefix.
 */
public class PredictCache {

    static final int CACHE_SIZE = 10;

    protected static PredictCache instance;

    /**
     * Synchronized, so concurrent first calls through getInstance build only one instance.
     */
    public static synchronized PredictCache getInstance() {
        if (instance == null) {
            instance = new PredictCache();
        }
        return instance;
    }

    public List<Pair<String, Predict.PredictResult>> cache;

    public PredictCache() {
        cache = new LinkedList<>();
    }

    /**
     * A repeated prefix is replaced, and moved to the newest end, only when the new result is
     * betterThan the stored one; otherwise the old entry stays. The removal inside the for-each is
     * followed at once by return, so iteration never continues over the changed list.
     */
    public synchronized void put(String prefix, Predict.PredictResult predictResult) {
        for (Pair<String, Predict.PredictResult> pair : cache) {
            if (pair.getFirst().equals(prefix)) {
                if (predictResult.betterThan(pair.getSecond())) {
                    cache.remove(pair);
                    cache.add(new Pair<>(prefix, predictResult));
                }
                return;
            }
        }
        cache.add(new Pair<>(prefix, predictResult));
        // A new prefix goes last, and an eleventh entry pushes out index 0, the oldest.
        if (cache.size() > CACHE_SIZE) cache.remove(0);
    }

    public synchronized void print() {
        for (int i = 0; i < cache.size(); i++) {
            System.out.printf("%d:[%s]\n", i, cache.get(i).getSecond().toString());
        }
    }

    public synchronized Predict.PredictResult get(String prefix) {
        // Scans newest first and returns null when no prefix matches.
        for (int i = cache.size() - 1; i >= 0; i--) {
            Pair<String, Predict.PredictResult> pair = cache.get(i);
            if (pair.getFirst().equals(prefix)) {
                return pair.getSecond();
            }
        }
        return null;
    }

    private final static Pattern LTRIM = Pattern.compile("^\\s+");

    /**
     * Strips only leading whitespace, so "  ab " becomes "ab ".
     */
    public static String ltrim(String s) {
        return LTRIM.matcher(s).replaceAll("");
    }

    /**
     * 用来更新 prefix 与 newPrefix 之间的补全结果
     * @ oldPrefix 上次没有过期的 prefix
     * @ newPrefix 本次 prefix
     * @ 上次没有过期的补全结果
     * @ return 更新过的补全结果
     */
    public static Predict.PredictResult update(String oldPrefix, String newPrefix, Predict.PredictResult pr) {
        // For old "a." and new "a.foo(b", newString below is "foo(b".
        if (!newPrefix.startsWith(oldPrefix)) return null;
        if (newPrefix.equals(oldPrefix)) return pr;
        String       newString  = newPrefix.substring(oldPrefix.length());

        int                    i        = 0;
        int                    bestLength = -1;
        Predict.LongPredictResult best       = null;
        // Picks the prediction with the most tokens; on a tie the earliest wins because the test
        // is strict.
        for (Predict.LongPredictResult predict : pr.longPredicts) {
            if (predict.tokens.length > bestLength) {
                bestLength = predict.tokens.length;
                best       = predict;
            }
        }

        if (best == null) return null;

        Predict.SortResult[] sortResults = pr.sortResults;

        String[] realInputTokens = new String[best.tokens.length];

        // With best tokens ["foo", "(", "bar"] and suffix "foo(b", "foo" and "(" are consumed,
        // leaving "b" with i = 2, and then "bar" fails and the loop stops.
        while (i < best.tokens.length) {
            String ltrimedNewString = ltrim(newString);
            // An empty token records the suffix's leading whitespace but consumes nothing, so that
            // whitespace is skipped when the next token is matched.
            if (best.tokens[i].isEmpty()) {
                realInputTokens[i] = newString.substring(0, newString.length() - ltrimedNewString.length());
            } else {
                if (ltrimedNewString.startsWith(best.tokens[i])) {
                    realInputTokens[i] = best.tokens[i];
                    newString = ltrimedNewString.substring(best.tokens[i].length());
                } else {
                    break;
                }
            }
            i++;
        }

        // The remaining text, past any whitespace once a token is typed, must be a prefix of the
        // next best token, or null is returned. Every prediction is cut at the same index i without
        // checking its own tokens, but where part of a token is typed only those whose token there
        // starts with it are kept. Predictions with no more than i tokens are dropped.
        if (best.tokens.length > i && best.tokens[i].startsWith(i == 0 ? newString : ltrim(newString))) {
            // Nothing fully typed: with first token "foo" and suffix "fo", each kept first token
            // becomes "o" and current gains "fo".
            if (i == 0) {
                List<Predict.LongPredictResult> newTokensList = new ArrayList<>();
                for (Predict.LongPredictResult longPredict : pr.longPredicts) {
                    if (longPredict.tokens.length > i && longPredict.tokens[0].startsWith(newString)) {
                        String[] newTokens = Arrays.copyOfRange(longPredict.tokens, i, longPredict.tokens.length);
                        newTokens[0] = newTokens[0].substring(newString.length());
                        int[] parLocations = filterParLocations(i, longPredict.parLocations);
                        newTokensList.add(new Predict.LongPredictResult(newTokens, longPredict.current + newString, longPredict.rescues, longPredict.rCompletions, parLocations));
                    }
                }
                return new Predict.PredictResult(newTokensList.toArray(new Predict.LongPredictResult[]{}), sortResults, pr.blacklist);
            } else if (newString.isEmpty()) {
                List<Predict.LongPredictResult> newTokensList = new ArrayList<>();
                for (Predict.LongPredictResult longPredict : pr.longPredicts) {
                    if (longPredict.tokens.length > i) {
                        String[] newTokens = new String[longPredict.tokens.length - i + 1];
                        System.arraycopy(longPredict.tokens, i, newTokens, 1, longPredict.tokens.length - i);
                        newTokens[0] = "";
                        String newCurrent = realInputTokens[i - 1];
                        if (i == 1) {
                            newCurrent = longPredict.current + newCurrent;
                        }
                        int[] parLocations = filterParLocations(i, longPredict.parLocations);
                        newTokensList.add(new Predict.LongPredictResult(newTokens, newCurrent, longPredict.rescues, longPredict.rCompletions, parLocations));
                    }
                }
                return new Predict.PredictResult(newTokensList.toArray(new Predict.LongPredictResult[]{}), sortResults, pr.blacklist);
            } else if (newString.trim().isEmpty()) {
                List<Predict.LongPredictResult> newTokensList = new ArrayList<>();
                for (Predict.LongPredictResult longPredict : pr.longPredicts) {
                    if (longPredict.tokens.length > i) {
                        String[]                newTokens  = Arrays.copyOfRange(longPredict.tokens, i, longPredict.tokens.length);
                        int[] parLocations = filterParLocations(i, longPredict.parLocations);
                        newTokensList.add(new Predict.LongPredictResult(newTokens, "", longPredict.rescues, longPredict.rCompletions, parLocations));
                    }
                }
                return new Predict.PredictResult(newTokensList.toArray(new Predict.LongPredictResult[]{}), sortResults, pr.blacklist);
            } else {
                // Suffix "foo(b" keeps predictions whose token 2 starts with "b", as ["ar"] with
                // current "b".
                newString = newString.trim();
                List<Predict.LongPredictResult> newTokensList = new ArrayList<>();
                for (Predict.LongPredictResult longPredict : pr.longPredicts) {
                    if (longPredict.tokens.length > i && longPredict.tokens[i].startsWith(newString)) {
                        String[] newTokens = Arrays.copyOfRange(longPredict.tokens, i, longPredict.tokens.length);
                        newTokens[0] = newTokens[0].substring(newString.length());
                        int[] parLocations = filterParLocations(i, longPredict.parLocations);
                        newTokensList.add(new Predict.LongPredictResult(newTokens, newString, longPredict.rescues, longPredict.rCompletions, parLocations));
                    }
                }
                return new Predict.PredictResult(newTokensList.toArray(new Predict.LongPredictResult[]{}), sortResults, pr.blacklist);
            }
        } else {
            return null;
        }
    }

    /**
     * 筛掉已经使用了的 par locations
     */
    public static int[] filterParLocations(int i, int[] oriParLocations) {
        // Shifts each location at or past i down by i and cuts off as many leading entries as fell
        // below i, which relies on those sitting first, as in ascending order: [0, 2, 5] with i =
        // 2 gives [0, 3].
        int[] parLocations     = Arrays.copyOf(oriParLocations, oriParLocations.length);
        int   parLocationsSkip = 0;
        for (int j = 0; j < parLocations.length; j++) {
            if (parLocations[j] < i) {
                parLocationsSkip++;
            } else {
                parLocations[j] -= i;
            }
        }
        parLocations = Arrays.copyOfRange(parLocations, parLocationsSkip, parLocations.length);
        return parLocations;
    }
}
