/*
 * Stores interest categories in Room and reads them back as a flow, as a row count and through a
 * bulk insert.
 */
package app.searchwith.shared.data

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * An interest category and the comma-separated keywords that put a query in it.
 */
@Entity(tableName = "interests")
data class Interest(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val category: String,
    val keywords: String
)

@Dao
interface InterestDao {
    @Query("SELECT * FROM interests ORDER BY id")
    fun getAllInterests(): Flow<List<Interest>>

    @Query("SELECT COUNT(*) FROM interests")
    suspend fun getCount(): Int

    @Insert
    suspend fun insertAll(interests: List<Interest>)
}
