/*
 * Update-check result: an update flag and force at top level, plus an AppInfo holding its own
 * separate force.
 */
package com.mivivel.wish.model;

public class UpdateInfo {

    public boolean update;
    public int force;
    public AppInfo appInfo;

    public static class AppInfo {
        public String version;
        public String updateUrl;
        public int buildVersion;
        public int force;
    }

}
