// Stand-in for the GalleryFinal photo picker (cn.finalteam.galleryfinal), which no registry serves:
// the gallery answers with the newest image file in the device's public Pictures folder, the
// camera with the newest in DCIM (subfolders included); onHanlderFailure when there is none.
package cn.finalteam.galleryfinal;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /**
     * The callback runs before this method returns; the library instead opens its picker screen
     * and answers later.
     */
    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        pickNewest(requestCode, Environment.DIRECTORY_PICTURES, callback);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        pickNewest(requestCode, Environment.DIRECTORY_DCIM, callback);
    }

    private static void pickNewest(int requestCode, String type, OnHanlderResultCallback callback) {
        File newest = newestImage(Environment.getExternalStoragePublicDirectory(type), null);
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "没有找到图片");
            return;
        }
        List<PhotoInfo> resultList = new ArrayList<PhotoInfo>();
        resultList.add(new PhotoInfo(newest.getAbsolutePath()));
        callback.onHanlderSuccess(requestCode, resultList);
    }

    private static File newestImage(File dir, File newest) {
        File[] files = dir.listFiles();
        if (files == null) {
            return newest;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                newest = newestImage(file, newest);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }
}
