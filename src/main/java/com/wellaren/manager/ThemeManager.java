/*
 * Holds the app's single mutable Theme, filled from resource strings at start-up. Screens read its
 * fields as they build their views, so a change shows in the next view that is built.
 */
package com.wellaren.manager;

public class ThemeManager {
    public final Theme theme = new Theme();

    public ThemeManager(String primaryBgColor, String actionBarBgColor) {
        theme.PrimaryBgColor = primaryBgColor;
        theme.ActionBarBgColor = actionBarBgColor;
    }

    public static final class Theme {
        /** "DARK" selects the dark layouts; any other name the light ones. */
        public String PrimaryBgColor;
        /** "#rrggbb" */
        public String ActionBarBgColor;
    }
}
