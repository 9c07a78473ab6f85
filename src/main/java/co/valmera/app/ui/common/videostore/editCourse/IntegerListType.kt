package co.valmera.app.ui.common.videostore.editCourse

import ps.a_2
import java.util.ArrayList

/**
 * Concrete subclass that pins the ArrayList<Int> type argument for a_2.
 */
class IntegerListType: a_2<ArrayList<Int>>()
