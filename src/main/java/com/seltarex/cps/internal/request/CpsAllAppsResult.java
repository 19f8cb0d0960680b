/*
 * Adds the promoted apps, each only an id and a package name, to the status and texts inherited
 * from CpsResult.
 */
package com.seltarex.cps.internal.request;

import java.util.ArrayList;

/**
 * Every app the server promotes, to find the installed ones.
 */
public class CpsAllAppsResult extends CpsResult {

    /**
     * No constructor or setter fills this list, so it stays null unless set from outside.
     */
    private ArrayList<AppInfoDto> apps;

    public ArrayList<AppInfoDto> getApps() {
        return apps;
    }

    public static class AppInfoDto {

        private int id;

        private String packageName;

        public int getId() {
            return id;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
