/*
 * Public holder for one main-menu entry, with an id, a label and an icon int, all set once by the
 * constructor.
 */
package sk.nordenor.zocmax.model;

/**
 * Class for Main Menu
 */
public class MainMenuItem {

    public int id;
    public int icon;
    public String label;

    public MainMenuItem(int id, String label, int icon) {
        this.id = id;
        this.icon = icon;
        this.label = label;
    }
}
