/*
 * Produces a value from variable arguments; Cached passes its call arguments straight through.
 */
package com.dorvovo.utils.shims.function;

public interface Supplier<T> {
    T get(Object... args);
}
