package com.obbelia.function;

/**
 * This interface has a single abstract method, so it can be the target of a lambda consuming one
 * argument.
 */
public interface FConsumer<P> {
    /**
     * 消费
     * @param p 参数
     */
    void consume(P p);
}
