package app.searchwith.shared.ipc;

/** The history app: keeps the private search history. */
interface IHistoryService {
    void logSearchHistory(String query, String engineName, String iconResName);
}
