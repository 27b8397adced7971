package rallemex.iccube.plugin;

import rallemex.iccube.info.OlapLixContent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the servlet filter classes the licence allows, itself (from the class files of the class
 * path): a class it did not load (isLoaded false) comes from its parent, i.e. is not allowed.
 */
public class OlapFilterClassLoader extends ClassLoader {

    private final List<String> allowed;
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public OlapFilterClassLoader(OlapLixContent lix) {
        super(OlapFilterClassLoader.class.getClassLoader());
        this.allowed = lix.getFilters();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!allowed.contains(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null) {
                clazz = defineFromParent(name);
                loaded.add(name);
            }
            if (resolve) {
                resolveClass(clazz);
            }
            return clazz;
        }
    }

    private Class<?> defineFromParent(String name) throws ClassNotFoundException {
        final String resource = name.replace('.', '/') + ".class";
        try (InputStream in = getParent().getResourceAsStream(resource)) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            final byte[] bytes = in.readAllBytes();
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException ex) {
            throw new ClassNotFoundException(name, ex);
        }
    }

    public boolean isLoaded(String name) {
        return loaded.contains(name);
    }
}
