package com.miviro.bink.interfaces;

/**
 * Picture source choice, each passing the requested media type string.
 */
public interface PictureSelectionListener {
    void onCameraSelection(String mediaType);
    void onGallerySelection(String mediaType);
}
