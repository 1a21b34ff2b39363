package loader;

/**
 * A loaded resource, handed out by a ResourcePool.
 */
public interface Resource {
}
