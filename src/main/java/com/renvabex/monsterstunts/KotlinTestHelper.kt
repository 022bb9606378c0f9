/*
 * Returns fixed messages and sums integers; one message is static for Java callers.
 */
package com.renvabex.monsterstunts

class KotlinTestHelper {
    fun getMessage(): String = "Hello from Kotlin!"
    /**
     * Overflow wraps: Int.MAX_VALUE + 1 yields Int.MIN_VALUE.
     */
    fun addNumbers(a: Int, b: Int): Int = a + b

    companion object {
        @JvmStatic
        fun getStaticMessage(): String = "From Kotlin companion object message。"
    }
}
