// Stand-in for LeanCloud's AVInstallation: this device's push registration. No LeanCloud server
// here, so the fields are kept on the device and a save always succeeds locally.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVInstallation {

    private static AVInstallation current;

    private final String installationId = UUID.randomUUID().toString();
    private final Map<String, Object> fields = new HashMap<>();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        if (callback != null) {
            callback.done(null);
        }
    }
}
