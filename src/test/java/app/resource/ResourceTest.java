/*
 * Tests three parts of the resource code against recording fakes. The first is how a
 * ResourceHolder reuses its cached resource from a pool. The second is which LoadArgs and factory
 * values a FileLoaderFactory copies into each FileLoader. The third is that a SerialExecutor hands
 * tasks to its underlying executor one at a time.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loader.Loader;
import loader.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    @Test
    public void holderReusesItsCachedResourceOnceReleased() {
        List<String> calls = new ArrayList<>();
        ResourcePool pool = new ResourcePool() {
            @Override
            public void clearIdle() {
                calls.add("clear");
            }

            @Override
            public Resource fetch(String key) {
                calls.add(key);
                return new Resource() { };
            }
        };
        ResourceHolder holder = new ResourceHolder(pool) {
            @Override
            public String getKey() {
                return "font";
            }
        };
        Resource cached = holder.acquire();
        Resource fresh = holder.acquire();   // the cached one is in use
        assertNotSame(cached, fresh);
        holder.release(fresh);
        // Releasing fresh does not make it the cached one, so this acquire fetches a third
        // resource.
        assertNotSame(cached, holder.acquire());
        holder.release(cached);
        assertSame(cached, holder.acquire());
        // Each acquire calls clearIdle first, and fetches only when the cached resource is absent
        // or in use. The first three acquires each log "clear", "font". The last one, after cached
        // is released, logs only "clear" and returns cached.
        assertEquals(List.of("clear", "font", "clear", "font", "clear", "font", "clear"), calls);
    }

    @Test
    public void fileLoaderFactoryWrapsTheDelegatesLoader() {
        Loader inner = new Loader() { };
        File file = new File("cache.bin");
        FileLoaderFactory factory = new FileLoaderFactory("fonts", file, args -> inner);
        // cacheKey and cacheFile come from the factory, key and sourceId come from the LoadArgs,
        // and delegate comes from the inner factory.
        FileLoader loader = (FileLoader) factory.create(new Loader.LoadArgs("tn.ttf", new Loader.Source("assets")));
        assertEquals("tn.ttf", loader.key);
        assertEquals("fonts", loader.cacheKey);
        assertSame(file, loader.cacheFile);
        assertEquals("assets", loader.sourceId);
        assertSame(inner, loader.delegate);
    }

    @Test
    public void serialExecutorRunsTasksOneAfterAnotherInOrder() {
        List<Runnable> handed = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        SerialExecutor executor = new SerialExecutor(handed::add);
        executor.execute(() -> ran.add("a"));
        executor.execute(() -> {
            ran.add("b");
            throw new IllegalStateException("b fails");
        });
        executor.execute(() -> ran.add("c"));
        assertEquals(1, handed.size());   // only the first is running
        handed.get(0).run();
        // The failure of b reaches the caller, yet c has already been handed on, so a throwing
        // task does not stall the queue.
        assertThrows(IllegalStateException.class, () -> handed.get(1).run());
        handed.get(2).run();
        assertEquals(3, handed.size());
        assertEquals(List.of("a", "b", "c"), ran);
    }
}
