package com.meltevex.user.ui.screens

private object NullContentType : (Any?) -> Nothing? {
    /**
     * Ignores item and always returns null, whatever it is given.
     */
    override fun invoke(item: Any?): Nothing? = null
}
