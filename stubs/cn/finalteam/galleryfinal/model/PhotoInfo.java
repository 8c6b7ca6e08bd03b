// Stand-in for the GalleryFinal photo picker (cn.finalteam.galleryfinal), which no registry serves:
// one picked photo, by its file path.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
