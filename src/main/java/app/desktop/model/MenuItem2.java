package app.desktop.model;

/**
 * One row of a desktop menu: its text and its icon's drawable id.
 */
public class MenuItem2 {
    public String label;
    public int icon;
}
