package app.resource;

import java.io.File;

import loader.Loader;

/**
 * A loader for one key that keeps what the delegate loads in a cache file.
 */
public class FileLoader implements Loader {

    public final String key;
    public final String cacheKey;
    public final File cacheFile;
    public final String sourceId;
    public final Loader delegate;

    public FileLoader(String key, String cacheKey, File cacheFile, String sourceId, Loader delegate) {
        this.key = key;
        this.cacheKey = cacheKey;
        this.cacheFile = cacheFile;
        this.sourceId = sourceId;
        this.delegate = delegate;
    }
}
