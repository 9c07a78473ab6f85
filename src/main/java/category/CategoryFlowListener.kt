package category

/**
 * Told by the student category sheet (CategoriesBottomSheet) when its flow ends and the page that
 * asked for the categories is to be called back.
 */
interface CategoryFlowListener {
    fun onFinishWithCallback()
}
