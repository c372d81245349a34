/*
 * Two-argument callback with no result; ConsumerAdapter implements it as a no-op.
 */
package com.dorvovo.utils.shims.function;

public interface BiConsumer<T1, T2> {
    void apply(T1 input, T2 input2);

    class ConsumerAdapter<T1, T2> implements BiConsumer<T1, T2>  {

        @Override
        public void apply(T1 input, T2 input2) {

        }
    }

}
