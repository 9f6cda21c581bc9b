/*
 * Has implementers notified, with no arguments, once settings have been fetched.
 */
package app.openconnect;

public interface SettingsCallback {
    void onSettingsFetched();
}
