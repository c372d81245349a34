package com.dorvovo.utils.shims.function;

/**
 * Function taking three inputs and returning a value of type RT.
 */
public interface TriFunction<T1, T2, T3, RT> {
    RT apply(T1 input, T2 input2, T3 input3);
}
