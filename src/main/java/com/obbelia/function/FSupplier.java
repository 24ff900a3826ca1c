/*
 * Zero-argument callback that produces one result of type R.
 */
package com.obbelia.function;

public interface FSupplier<R> {
    /**
     * 供应
     */
    R supply();
}
