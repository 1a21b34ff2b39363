/*
 * Wraps another loader factory: each created FileLoader gets the request key, this factory's cache
 * key and file, the source id, and a loader built by the delegate from the same arguments.
 */
package app.resource;

import java.io.File;

import loader.Loader;

public class FileLoaderFactory implements Loader.LoaderFactory {

    public final String cacheKey;

    public final File cacheFile;

    public final Loader.LoaderFactory delegate;

    public FileLoaderFactory(String cacheKey, File cacheFile, Loader.LoaderFactory delegate) {
        this.cacheKey = cacheKey;
        this.cacheFile = cacheFile;
        this.delegate = delegate;
    }

    @Override
    public Loader create(Loader.LoadArgs args) {
        return (new FileLoader(args.key, cacheKey, cacheFile, args.source.id,
                delegate.create(args)));
    }
}
