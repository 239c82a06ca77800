package com.wellebex.privatecar.utils;

/**
 * Receives the result of a request: the parsed response, or an error text, with the request's
 * path as the tag.
 */
public interface KeyValueWriter<T> {
    void put(T response, String tag);

    void put(String error, String tag);
}
