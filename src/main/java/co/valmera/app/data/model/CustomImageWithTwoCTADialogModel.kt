package co.valmera.app.data.model

/**
 * Pairs an image resource int, title and description with two optional CTAStaticModel entries.
 */
data class CustomImageWithTwoCTADialogModel(
    val image : Int?,
    val title : String?,
    val description : String?,
    val cta1 : CTAStaticModel?,
    val cta2 : CTAStaticModel?,

    )
