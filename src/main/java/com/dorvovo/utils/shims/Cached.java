/*
 * Memoizes a supplier's result for the most recent arguments, expiring it after a millisecond
 * window that the limit function computes from the stored result. Each call compares the elapsed
 * wall-clock time and the arguments against the stored run. If either differs, the supplier runs
 * again and the time, arguments and result are replaced. Only one set of arguments is remembered,
 * so alternating arguments recompute on every call.
 */
package com.dorvovo.utils.shims;

import com.dorvovo.utils.shims.function.Supplier;
import com.dorvovo.utils.shims.function.UniFunction;

import java.util.Date;

public class Cached<T> {
    private Supplier<T> supplier = null;
    /**
     * Receives the last result, which is null before the first run and after clearCache, so a
     * custom limit must accept null.
     */
    private UniFunction<T, Integer> limit = null;
    private boolean immediate = false;

    /**
     * Zero makes the first elapsed time the whole epoch time, so any int limit has already expired
     * on the first call.
     */
    private long lastRun = 0;
    private Object[] lastArgs = new Object[0];
    private T lastResult = null;

    public Cached(Supplier<T> supplier, UniFunction<T, Integer> limit) {
        this(supplier, limit, false);
    }

    public Cached(Supplier<T> supplier, int limit) {
        this(supplier, limit, false);
    }

    public Cached(Supplier<T> supplier, UniFunction<T, Integer> limit, boolean immediate) {
        this.supplier = supplier;
        this.limit = limit;
        this.immediate = immediate;
        this.lastRun = 0;
        this.lastArgs = new Object[0];
        this.lastResult = null;
    }

    public Cached(Supplier<T> supplier, int limit, boolean immediate) {
        this.supplier = supplier;
        this.limit = new UniFunction<T, Integer>() {
            @Override
            public Integer apply(T input) {
                return limit;
            }
        };
        this.immediate = immediate;
        this.lastRun = 0;
        this.lastArgs = new Object[0];
        this.lastResult = null;
    }

    /**
     * The arguments are kept, but zero time forces the next call to recompute, and a null result
     * lets immediate mode return the fresh value.
     */
    public void clearCache(){
        this.lastRun = 0;
        this.lastResult = null;
    }

    /**
     * Null matches only null, and every other element is compared with equals.
     */
    private static boolean arraysEqual(Object[] array1, Object[] array2) {
        if (array1.length != array2.length) {
            return false;
        }

        for (int i = 0; i < array1.length; ++i) {
            if (array1[i] == null ? array2[i] != null : !array1[i].equals(array2[i])) {
                return false;
            }
        }

        return true;
    }

    public T call(Object... args) {
        // Expiry is strict: with a limit of 1000 and a run at t, a call at t+1000 reuses the
        // result and one at t+1001 recomputes.
        if ((new Date()).getTime() - this.lastRun > this.limit.apply(this.lastResult) || !arraysEqual(this.lastArgs, args)) {
            T realLastResult = this.lastResult;
            this.lastResult = supplier.get(args);
            this.lastRun = (new Date()).getTime();
            this.lastArgs = args;
            // In immediate mode the previous result is returned while the fresh one is kept for the next call
            if (realLastResult != null && this.immediate) {
                return realLastResult;
            }
        }
        return this.lastResult;
    }
}
