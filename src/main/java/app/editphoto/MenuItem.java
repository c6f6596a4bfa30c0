package app.editphoto;

/** An entry of the editor's bottom menu. */
public class MenuItem {

    public final String title;
    public final int icon;

    public MenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
