/*
 * Has the same four nullable fields and JSON keys as DivisionEmblem but is a separate type, so the
 * two can't be used in place of each other.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class Emblem(@SerializedName("text")
                  val text: String?,

                  @SerializedName("color")
                  val color: String?,

                  @SerializedName("bgColor")
                  val bgColor: String?,

                  @SerializedName("image")
                  val image: String?)
