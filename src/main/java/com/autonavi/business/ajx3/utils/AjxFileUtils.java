package com.autonavi.business.ajx3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.minimap.ajx3.context.IAjxContext;

import java.io.File;

/**
 * Files of a JS page.
 */
public class AjxFileUtils {

    /**
     * The image at the path, which a JS page gives relative to its own folder; null when there is
     * none.
     */
    public static Bitmap getImage(IAjxContext context, String path) {
        File file = new File(path);
        if (!file.isAbsolute() && context.getJsPath() != null) {
            file = new File(new File(context.getJsPath()).getParentFile(), path);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
