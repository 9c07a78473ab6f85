/*
 * Holds a division emblem's display text, text color, background color and image, all nullable
 * strings mapped by Gson from JSON keys of the same names.
 */
package co.valmera.app.data.model.bundlerecommendation

import com.google.gson.annotations.SerializedName

data class DivisionEmblem(@SerializedName("text")
                          val text: String?,

                          @SerializedName("color")
                          val color: String?,

                          @SerializedName("bgColor")
                          val bgColor: String?,

                          @SerializedName("image")
                          val image: String?)
