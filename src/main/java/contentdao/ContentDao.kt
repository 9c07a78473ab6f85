package contentdao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.valmera.app.data.db.offlinePlayer.ContentItem

/** Reads and writes the offline content index (ContentDatabase); ContentDaoImpl implements it. */
@Dao
interface ContentDao {
    /** Adds the content, or replaces the row with the same id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: ContentItem)

    @Query("SELECT * FROM ContentItem WHERE id = :id")
    fun getContent(id: String): ContentItem?

    @Query("SELECT * FROM ContentItem")
    fun getAll(): List<ContentItem>

    @Query("DELETE FROM ContentItem WHERE id = :id")
    fun delete(id: String)
}
