package com.obbelia.function;

/**
 * This interface has a single abstract method, so it can be the target of a lambda mapping one
 * argument to a result.
 */
public interface FFunction<P,R> {
    /**
     * 方法
     * @param p 参数
     */
    R apply(P p);
}
