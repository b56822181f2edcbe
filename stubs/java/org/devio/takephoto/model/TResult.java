package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's result (no registry serves the library): the one image a pick or capture gave.
 */
public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
