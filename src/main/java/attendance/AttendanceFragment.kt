package attendance

/**
 * The attendance tab of a batch's details screen. The homes name it (TAG) to open a batch on that
 * tab from a notification (BatchesFragment's tabName, the batch screen's "param_open_tab").
 */
object AttendanceFragment {
    const val TAG = "AttendanceFragment"
}
