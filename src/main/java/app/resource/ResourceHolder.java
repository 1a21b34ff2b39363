package app.resource;

import java.util.concurrent.atomic.AtomicBoolean;

import loader.Resource;

public abstract class ResourceHolder {

    public final AtomicBoolean inUse = new AtomicBoolean(false);

    public final ResourcePool pool;

    public volatile Resource cached;

    public ResourceHolder(ResourcePool pool) {
        this.pool = pool;
    }

    /*
     * Use this method to acquire a resource.
     * The cached resource is handed out only if it is not already in use,
     * otherwise a new one is fetched from the pool.
     * @return resource
     * */
    public Resource acquire() {
        // This runs before the in-use flag is tested, so idle pool entries are cleared on every
        // acquire, cached or not.
        prepare();
        return obtain(inUse.compareAndSet(false, true));
    }

    /**
     * Override this method in order to perform some operations before acquiring a resource
     * Note that this is triggered before a resource will be obtained
     * */

    public void prepare() {
        pool.clearIdle();
    }

    /**
     * The key which identifies the resource to fetch from the pool
     **/

    public abstract String getKey();

    /**
     * Each call fetches from the pool by the current key and does not touch the cached field.
     */
    public final Resource create() {
        String key = getKey();
        return pool.fetch(key);
    }

    public final Resource obtain(boolean firstUse) {
        if (firstUse) {
            // The cached resource is created lazily and then kept, so later holders of the flag
            // reuse the same instance.
            if (cached == null) {
                cached = create();
            }
            return cached;
        } else {
            return create();
        }
    }

    /**Use this method to release a resource;
     * releasing the cached resource allows it to be handed out again
     * */
    public void release(Resource resource) {
        // The comparison is by identity, so releasing a resource fetched outside the cache leaves
        // the flag untouched.
        if (resource == cached) {
            inUse.set(false);
        }
    }

}
