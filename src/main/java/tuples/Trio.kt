package tuples

/** Three values kept together (equal when all three are equal). */
data class Trio<A, B, C>(private val a: A, private val b: B, private val c: C) {
    fun first(): A = a
    fun second(): B = b
    fun third(): C = c
}
