package app.searchwith.shared.ipc;

/** The community app: keeps the searches logged by the suite and counts the XP they earn. */
interface ICommunityService {
    void logSearch(String category, String engineName, String accountType, boolean useAds, boolean useTelemetry);
    int getTotalXP();
}
