/*
 * Boolean test applied to a single input.
 */
package com.dorvovo.utils.shims.function;

public interface Predicate<T> {

    public boolean test(T input);

}
