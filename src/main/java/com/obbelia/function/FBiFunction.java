package com.obbelia.function;

/**
 * This interface has a single abstract method, so it can be the target of a lambda mapping two
 * arguments to a result.
 */
public interface FBiFunction<P,Q,R> {
    /**
     * 应用
     * @param p 参数1
     * @param q 参数2
     */
    R apply(P p,Q q);
}
