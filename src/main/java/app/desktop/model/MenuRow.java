package app.desktop.model;

/**
 * One row of a desktop menu: its text and its icon's drawable id.
 */
public class MenuRow {
    public String label;
    public int icon;
}
