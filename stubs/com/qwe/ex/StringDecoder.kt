// Stand-in for com.qwe.ex.StringDecoder (the ex library's string de-obfuscator, not served). The
// app's encoded strings stay hidden: this hands its argument back and decodes nothing.
package com.qwe.ex

object StringDecoder {
    @JvmStatic
    fun decode(value: String): String = value
}
