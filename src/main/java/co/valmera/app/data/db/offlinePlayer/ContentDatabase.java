/*
 * Declares the Room database whose only member returns a content DAO.
 */
package co.valmera.app.data.db.offlinePlayer;

import androidx.room.RoomDatabase;

import contentdao.ContentDao;

public abstract class ContentDatabase extends RoomDatabase {
    public abstract ContentDao contentDao();
}
