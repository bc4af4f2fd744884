/*
 * Stand-in for the history app's bound service (app.searchwith.history/.HistoryService), which is
 * not part of this project: it keeps the history entries it is sent.
 */
package app.searchwith.history

import app.searchwith.shared.ipc.IHistoryService

class HistoryService : IHistoryService.Stub() {
    data class Entry(val query: String, val engineName: String, val iconResName: String?)

    val entries = mutableListOf<Entry>()

    override fun logSearchHistory(query: String, engineName: String, iconResName: String?) {
        entries += Entry(query, engineName, iconResName)
    }
}
