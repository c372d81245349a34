/*
 * Function taking two inputs and returning a value of type RT.
 */
package com.dorvovo.utils.shims.function;

public interface BiFunction<T1, T2, RT> {
    public RT apply(T1 input, T2 input2);
}
