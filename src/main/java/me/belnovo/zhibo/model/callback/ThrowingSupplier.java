/*
 * A Supplier-like callback whose get may throw any checked Exception.
 */
package me.belnovo.zhibo.model.callback;

public interface ThrowingSupplier<T> {
    T get() throws Exception;
}
