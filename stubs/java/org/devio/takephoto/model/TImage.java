package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's image record (no registry serves the library): the path of the picked or taken
 * image file.
 */
public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
