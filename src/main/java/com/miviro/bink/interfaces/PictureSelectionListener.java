package com.miviro.bink.interfaces;

/**
 * Picture source choice, each passing the path of the photo taken or picked.
 */
public interface PictureSelectionListener {
    void onCameraSelection(String photoPath);
    void onGallerySelection(String photoPath);
}
