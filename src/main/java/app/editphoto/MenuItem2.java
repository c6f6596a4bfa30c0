package app.editphoto;

/** An entry of the editor's bottom menu. */
public class MenuItem2 {

    public final String title;
    public final int icon;

    public MenuItem2(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
