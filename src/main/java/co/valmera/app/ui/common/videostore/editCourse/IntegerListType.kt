package co.valmera.app.ui.common.videostore.editCourse

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * Concrete subclass that pins the ArrayList<Int> type argument for TypeToken.
 */
class IntegerListType: TypeToken<ArrayList<Int>>()
