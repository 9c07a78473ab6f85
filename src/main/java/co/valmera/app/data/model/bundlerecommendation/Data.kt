/*
 * Maps the bundle payload: a heading, a division emblem and two nested lists of Key rows, read
 * from the JSON keys "key" and "val".
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class Data(@SerializedName("heading")
                     val heading: Heading?,

                     @SerializedName("key")
                     val keys: List<List<Key>>?,

                     @SerializedName("val")
                     val value: List<List<Key>>?,

                     @SerializedName("divisionEmblem")
                     val divisionEmblem: DivisionEmblem?)
