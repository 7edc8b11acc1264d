/*
 * Generic callback that hands one result of type T to its receiver.
 */
package im.client;

public interface Callback<T> {
    void onResult(T data);
}
