/*
 * Builds the single shared Room database of engines and interests and seeds it. The first caller's
 * context and scope create the instance under a lock. Every later open of the database runs a
 * callback that launches seeding on that scope, which fills whichever table is empty.
 */
package app.searchwith.shared.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import db.EngineRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * With fallbackToDestructiveMigration, a version change that has no migration drops the tables,
 * and the next open reseeds them.
 */
@Database(entities = [SearchEngine::class, Interest::class], version = 14, exportSchema = false)
abstract class SearchDatabase : RoomDatabase() {
    abstract fun searchEngineDao(): SearchEngineDao
    abstract fun interestDao(): InterestDao

    companion object {
        @Volatile
        private var INSTANCE: SearchDatabase? = null

        /**
         * CategoryMatcher takes the first interest that matches, so this order decides ties: "buy
         * android phone" lands in Shopping.
         */
        private val defaultInterests = listOf(
            Interest(category = "Shopping", keywords = "buy,price,deal,shoes,sale"),
            Interest(category = "Technology", keywords = "android,kotlin,code,phone,laptop"),
            Interest(category = "News", keywords = "news,weather,election"),
            Interest(category = "Travel", keywords = "flight,hotel,trip,train")
        )

        /**
         * One shared instance. Each time it is opened with empty tables, [scope] fills them with
         * the default engines and interests. Main-thread queries are allowed because the settings
         * rows clear the tables from the composition's scope.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): SearchDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so that two threads which both saw null build only
                // one database.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, SearchDatabase::class.java, "search_database")
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .addCallback(object : Callback() {
                        override fun onOpen(db: SupportSQLiteDatabase) {
                            // Seeding uses the scope from the call that built the instance; scopes
                            // passed in later are never used.
                            scope.launch { INSTANCE?.populate() }
                        }
                    })
                    .build()
                    .also { INSTANCE = it }
            }
    }

    /**
     * Each table is checked on its own; e.g. with engines present and no interests, only the
     * interests are inserted.
     */
    private suspend fun populate() {
        if (searchEngineDao().getCount() == 0) searchEngineDao().insertAll(EngineRepository.recommendedEngines)
        if (interestDao().getCount() == 0) interestDao().insertAll(defaultInterests)
    }
}
