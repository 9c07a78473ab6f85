/*
 * Wraps one value of any type, and compares copies by that value.
 */
package co.valmera.app.data.model.dynamiccards.cards

data class DynamicCardData<T>(
    val data: T
)
