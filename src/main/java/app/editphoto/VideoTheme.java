package app.editphoto;

/**
 * The transitions the slideshow can use between two photos. ImageCreatorService is handed the
 * name and renders that transition.
 */
public enum VideoTheme {
    FADE, SLIDE_LEFT, SLIDE_UP, ZOOM_IN, CIRCLE_OPEN, WIPE_RIGHT
}
