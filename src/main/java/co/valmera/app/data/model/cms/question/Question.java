package co.valmera.app.data.model.cms.question;

import android.os.Parcel;

import co.valmera.app.data.model.cms.base.CmsNameId;

/**
 * A question of a test: an id and a name (its text), extended by SingleQuestion with the answer state.
 */
public class Question extends CmsNameId {

    public Question() {
    }

    public Question(Parcel in) {
        super(in);
    }
}
