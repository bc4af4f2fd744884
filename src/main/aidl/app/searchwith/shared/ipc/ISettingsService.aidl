package app.searchwith.shared.ipc;

/** Served by this app's SettingsService to the suite's other apps. */
interface ISettingsService {
    boolean isProUser();
}
