/*
 * One-argument callback with no result; its ConsumerAdapter ignores the input.
 */
package com.dorvovo.utils.shims.function;

public interface Consumer<T> {

    void apply(T input);


    class ConsumerAdapter<T> implements Consumer<T> {

        @Override
        public void apply(T input) {

        }
    }

}
