/*
 * Single-input function; Cached uses it to derive expiry from the last result.
 */
package com.dorvovo.utils.shims.function;

public interface UniFunction<T1, RT> {
    public RT apply(T1 input);
}
