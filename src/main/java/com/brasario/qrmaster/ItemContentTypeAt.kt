package com.brasario.qrmaster

/**
 * Item content type at index lambda
 */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // Index must be within items; with NullContentType every item yields null.
        return contentType(items[index])
    }
}
