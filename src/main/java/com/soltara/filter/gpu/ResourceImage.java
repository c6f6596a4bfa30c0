/*
 * Describes an image that comes from either an Android resource id or an asset path, chosen by
 * location, along with a tile mode and a flag. loadBitmap and loadAsync both dispatch on location
 * and call ImageUtils with the context from getContext(). loadAsync runs on the calling thread and
 * loads through getContext(), not through its context argument.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import core.ImageUtils;

public class ResourceImage extends ImageSource {
    protected String assetPath;
    private TileMode tileMode;
    protected SourceType location;
    /**
     * Boxed Boolean defaulting to false, returned as-is by getFlag.
     */
    private Boolean flag = false;
    private int resId;

    public interface LoadCallback {
        void onError();

        void onLoaded(Bitmap out);
    }

    public interface PathCallback {
        void onError();

        void onPath(String out);
    }


    public enum TileMode {
        TITLE,
        SCALE;
    }

    public TileMode getTileMode() {
        return tileMode;
    }

    public void setLocation(SourceType location) {
        this.location = location;
    }

    /**
     * Returns null when location is null or is neither RES nor ASSERT.
     */
    public Bitmap loadBitmap() {
        if (location == null) {
            return null;
        } else if (location == SourceType.RES) {
            return ImageUtils.loadResourceBitmap(getContext(), resId);
        } else if (location == SourceType.ASSERT) {
            return ImageUtils.loadAssetBitmap(getContext(), assetPath);
        } else {
            return null;
        }
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {

        this.assetPath = assetPath;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void loadAsync(Context context, LoadCallback callback) {
        // A null location reports onError, and neither branch below matches, so no load follows.
        if (location == null) {
            if (callback != null) {
                callback.onError();
            }
        }

        // Any location other than null, RES or ASSERT leaves the callback uncalled.
        if (location == SourceType.RES) {
            if (callback != null) {
                callback.onLoaded(ImageUtils.loadResourceBitmap(getContext(), resId));
            }
        } else if (location == SourceType.ASSERT) {
            if (callback != null) {
                callback.onLoaded(ImageUtils.loadAssetBitmap(getContext(), assetPath));
            }
        }
    }

    public TileMode getMode() {
        return this.tileMode;
    }

    public Boolean getFlag() {
        return flag;
    }

    public SourceType getLocation() {
        return location;
    }

    public void setTileMode(TileMode tileMode) {
        this.tileMode = tileMode;
    }
}
