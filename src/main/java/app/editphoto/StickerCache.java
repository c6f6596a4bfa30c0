package app.editphoto;

import java.util.List;
import java.util.Map;

/**
 * The sticker groups' asset paths, keyed "sticker1" to "sticker6"; the editor fills it, the
 * sticker picker reads it.
 */
public class StickerCache {

    public static Map<String, List<String>> stickerMap;

    public static void setStickerMap(Map<String, List<String>> map) {
        stickerMap = map;
    }
}
