package jp.co.jalmevik.android.aries.nativeutilities;

import java.util.ArrayList;

/**
 * List of known root access app packages
 * 
 */
public class RootAppLibrary {
    
/**
 * Filled once when the class loads and never changed afterwards.
 */
private static ArrayList<String> appPackages;
    static {
        // root library
        appPackages = new ArrayList<String>();
        // superuser
        appPackages.add("com.noshufou.android.su");
        appPackages.add("com.noshufou.android.su.elite");
        // SuperSU
        appPackages.add("eu.chainfire.supersu.pro");
        appPackages.add("eu.chainfire.newsupersu");
        appPackages.add("eu.chainfire.supersu");
    }
    /**
     * return app list count
     * 
     * @return app list count
     */
    public int getCount() {
        return appPackages.size();
    }
    
    /**
     * return root access app name from index
     * 
     * @param index
     *            app index
     * @return app packeage name
     */
    public String getRootAppPack(int index) {
        // An out-of-range index gives an empty string instead of throwing.
        if ((index < 0) || (getCount() <= index)) {
            return "";
        }
        return appPackages.get(index);
    }
}
