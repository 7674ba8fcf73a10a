// Stand-in for android-gif-drawable's GifIOException (the served library decodes through JNI
// built for Android devices only): the data is not a GIF that can be decoded.
package pl.droidsonroids.gif;

import java.io.IOException;

public class GifIOException extends IOException {
    public GifIOException(String reason) {
        super(reason);
    }
}
