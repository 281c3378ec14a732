package com.zallador.microgateway.server.util;

/**
 * Function whose apply method may throw a checked exception.
 *
 * @param <T> input type
 * @param <R> return type
 */
public interface ThrowingFunction<T,R>{

    /**
     * Unlike java.util.function.Function, apply may throw checked exceptions.
     */
    R apply(T t) throws Exception;
}
