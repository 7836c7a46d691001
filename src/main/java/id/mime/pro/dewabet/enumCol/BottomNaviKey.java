package id.mime.pro.dewabet.enumCol;

/**
 * The four slots of the bottom panel. Each name is also the preference key of its slot's item.
 */
public enum BottomNaviKey {
    BOTTOM_ONE, BOTTOM_TWO, BOTTOM_THREE, BOTTOM_FOUR
}
