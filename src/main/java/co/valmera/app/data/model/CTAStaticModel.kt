/*
 * Groups nullable CTA display values: title, text color, visibility, and a background as drawable
 * or color int.
 */
package co.valmera.app.data.model

import android.graphics.drawable.Drawable

data class CTAStaticModel(
    val ctaTitle: String?,
    val ctaTextColor: Int?,
    val ctaVisibility: Boolean?,
    val ctaBackgroundColorDrawable:Drawable?,
    val ctaBackgroundColor: Int?,
)
