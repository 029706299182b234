package com.meltevex.user.ui.screens

private object NullContentType2 : Function1<Any?, Void?> {
    /**
     * Ignores p1 and always returns null, whatever it is given.
     */
    override fun invoke(p1: Any?): Void? = null
}
