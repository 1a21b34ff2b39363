package app.resource;

import loader.Resource;

/**
 * The pool that a ResourceHolder fetches from; handed in by the holder's creator.
 */
public interface ResourcePool {

    /** Drops the resources that nobody uses. */
    void clearIdle();

    /** Returns a resource for the key. */
    Resource fetch(String key);
}
