/*
 * Callback with no arguments and no result, invoked through call.
 */
package com.dorvovo.utils.shims.function;

public interface Function {

    void call();

}
