// Stand-in for the GalleryFinal photo picker (cn.finalteam.galleryfinal), which no registry serves:
// the picker's options. The stand-in picker hands over the file as it is (no edit, crop or
// preview), so the options are kept but not applied.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private boolean enableEdit;
    private boolean enableCrop;
    private boolean enableRotate;
    private boolean enableCamera;
    private boolean cropSquare;
    private int cropHeight;
    private int cropWidth;
    private boolean forceCrop;
    private boolean forceCropEdit;
    private boolean enablePreview;

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableEdit(boolean enable) {
            config.enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            config.enableCrop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            config.enableRotate = enable;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            config.enableCamera = enable;
            return this;
        }

        public Builder setCropSquare(boolean square) {
            config.cropSquare = square;
            return this;
        }

        public Builder setCropHeight(int height) {
            config.cropHeight = height;
            return this;
        }

        public Builder setCropWidth(int width) {
            config.cropWidth = width;
            return this;
        }

        public Builder setForceCrop(boolean force) {
            config.forceCrop = force;
            return this;
        }

        public Builder setForceCropEdit(boolean force) {
            config.forceCropEdit = force;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            config.enablePreview = enable;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
