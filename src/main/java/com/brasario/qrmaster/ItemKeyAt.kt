package com.brasario.qrmaster

/**
 * Item key at index lambda
 */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        // Index must be within items; the key comes from the item itself.
        return key(items[index])
    }
}
