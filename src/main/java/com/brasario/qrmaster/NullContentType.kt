package com.brasario.qrmaster

/**
 * Default content type lambda: null for every item
 */
val NullContentType: (Any?) -> Any? = { null }
