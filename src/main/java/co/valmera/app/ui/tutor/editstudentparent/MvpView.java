package co.valmera.app.ui.tutor.editstudentparent;

import mvp.BaseView;

/** The view of the edit-parent screen (EditStudentParentActivity), as its presenter drives it. */
public interface MvpView extends BaseView {

    /** The parent's profile was saved with that name and mobile (null when not changed). */
    void onProfileUpdated(String name, String mobile);

    void onParentDeleted();
}
