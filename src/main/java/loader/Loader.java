package loader;

/**
 * Loads one resource. A LoaderFactory makes a loader for each load, from its LoadArgs.
 */
public interface Loader {

    interface LoaderFactory {
        Loader create(LoadArgs args);
    }

    /**
     * What a load asks for: the key of the resource and the source it comes from.
     */
    class LoadArgs {
        public final String key;
        public final Source source;

        public LoadArgs(String key, Source source) {
            this.key = key;
            this.source = source;
        }
    }

    class Source {
        public final String id;

        public Source(String id) {
            this.id = id;
        }
    }
}
