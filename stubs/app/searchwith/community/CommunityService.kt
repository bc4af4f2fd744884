/*
 * Stand-in for the community app's bound service (app.searchwith.community/.CommunityService),
 * which is not part of this project: it keeps the searches the suite logs and counts the XP they
 * earn, XP_PER_SEARCH points each.
 */
package app.searchwith.community

import app.searchwith.shared.ipc.ICommunityService

class CommunityService : ICommunityService.Stub() {
    data class LoggedSearch(val category: String, val engineName: String, val accountType: String, val useAds: Boolean, val useTelemetry: Boolean)

    val searches = mutableListOf<LoggedSearch>()

    override fun logSearch(category: String, engineName: String, accountType: String, useAds: Boolean, useTelemetry: Boolean) {
        searches += LoggedSearch(category, engineName, accountType, useAds, useTelemetry)
    }

    override fun getTotalXP(): Int = searches.size * XP_PER_SEARCH

    companion object {
        const val XP_PER_SEARCH = 10
    }
}
