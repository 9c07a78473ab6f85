/*
 * Turns taps and long presses on RecyclerView rows into ClickListener calls that carry the touched
 * child view and its adapter position. Intercepted events go to a GestureDetector. Its
 * GestureListener reports taps back and handles long presses itself, reaching the listener through
 * the outer object.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerTouchListener(
    context: Context?,
    recyclerView: RecyclerView,
    clickListener: ClickListener?
) : RecyclerView.OnItemTouchListener {

    private val clickListener: ClickListener?
    private val gestureDetector: GestureDetector

    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }

    init {
        this.clickListener = clickListener
        gestureDetector = GestureDetector(
            context,
            GestureListener(
                recyclerView,
                this
            )
        )
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {

        val child = view.findChildViewUnder(e.x, e.y)
        // Because of the short-circuit order, the detector is fed only when a row is under the
        // finger and a listener exists. It returns true on the up event of a single tap, since
        // onSingleTapUp returns true.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, view.getChildAdapterPosition(child))
        }
        // Returning false never claims the gesture, so scrolling and the row views still get the
        // events.
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {

    }

    class GestureListener(
        private val recyclerView: RecyclerView,
        private val touchListener: RecyclerTouchListener
    ) : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            // The position can be RecyclerView.NO_POSITION if the row has no adapter position yet.
            if (child != null) {
                touchListener.clickListener?.onLongClick(
                    child,
                    recyclerView.getChildAdapterPosition(child)
                )
            }
        }
    }

}
