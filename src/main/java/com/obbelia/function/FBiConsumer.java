package com.obbelia.function;

/**
 * This interface has a single abstract method, so it can be the target of a lambda taking two
 * arguments.
 */
public interface FBiConsumer<P1,P2> {
    /**
     * 接受
     * @param p1 参数1
     * @param p2 参数2
     */
    void consume(P1 p1, P2 p2);
}
