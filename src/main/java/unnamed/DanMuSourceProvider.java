/*
 * Supplies danmu items of type T one at a time; putBack hands an item back to the provider.
 */
package unnamed;

public interface DanMuSourceProvider<T> {
    T next();

    void putBack(T item);
}
