package util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.util.UrlBuilder;

/**
 * Downloads an image: the stream of the picture at a URL, read by the caller into a local file.
 */
public class ImageFetcher {

    /** The caller closes the stream; a failed connection throws. */
    public InputStream getInputStream(String url) throws IOException {
        return new URL(UrlBuilder.backendUrl(url)).openStream();
    }
}
