/*
 * Room queries on the engine table: a live sorted list, lookups, bulk writes and a delete by id.
 */
package app.searchwith.shared.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchEngineDao {
    /**
     * The flow emits again whenever the table changes; engines with equal displayOrder have no
     * fixed order.
     */
    @Query("SELECT * FROM search_engines ORDER BY displayOrder")
    fun getAllEngines(): Flow<List<SearchEngine>>

    @Query("SELECT COUNT(*) FROM search_engines")
    suspend fun getCount(): Int

    /**
     * Null when no row has that id.
     */
    @Query("SELECT * FROM search_engines WHERE id = :id")
    suspend fun getEngineById(id: Int): SearchEngine?

    @Query("SELECT * FROM search_engines WHERE name = :name LIMIT 1")
    suspend fun getEngineByName(name: String): SearchEngine?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(engines: List<SearchEngine>)

    /**
     * Rows are matched by primary key; engines with no stored row are skipped.
     */
    @Update
    suspend fun updateAll(engines: List<SearchEngine>)

    @Query("DELETE FROM search_engines WHERE id = :id")
    suspend fun deleteById(id: Int)
}
