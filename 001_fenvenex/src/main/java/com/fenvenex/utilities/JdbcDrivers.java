package com.fenvenex.utilities;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * Loads JDBC drivers for "Other (JDBC)" connections from the {@code .jar}
 * files in a drivers folder.
 *
 * <p>All jars in the folder are loaded through one {@link URLClassLoader} and
 * their drivers are found with {@link ServiceLoader}. The set is rebuilt
 * whenever a jar's name, size or modification time changes.</p>
 *
 * <p>This is used only when the type is {@code jdbc}.</p>
 */
public class JdbcDrivers {

    /**
     * All state is static and shared across the JVM. The public entry points that read or replace
     * it are synchronized on the class.
     */
    private static File directory = null;
    /**
     * Name, size and modification time of every jar from the last load. A null value forces a load
     * on the first lookup.
     */
    private static String loadedFingerprint = null;
    private static List<Driver> drivers = new ArrayList<Driver>();

    /**
     * Set the drivers folder, creating it if it does not exist.
     *
     * @param dir the folder
     */
    public static synchronized void init(File dir) {
        directory = dir;
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * @return the drivers folder, or {@code null} if not yet initialized
     */
    public static synchronized File directory() {
        return directory;
    }

    /**
     * @return the names of the jars currently in the drivers folder
     */
    public static synchronized List<String> jarNames() {
        List<String> names = new ArrayList<String>();
        for (File jar : jars()) {
            names.add(jar.getName());
        }
        return names;
    }

    /**
     * Open a connection to {@code url} using the jar-loaded driver folder.
     *
     * @param url        the JDBC URL
     * @param properties connection properties (user / password and anything the driver needs)
     * @return an open connection
     * @throws SQLException if no such driver is present, or none accepts the URL
     */
    public static Connection connect(String url, Properties properties) throws SQLException {
        // Checked before any lookup, so an uninitialised folder reports this message instead of
        // "no driver accepts the URL".
        if (directory == null) {
            throw new SQLException("No drivers folder is configured for Other (JDBC) connections.");
        }
        Driver drv = driverFor(url);
        if (drv == null) {
            List<String> names = jarNames();
            throw new SQLException("No JDBC driver in " + directory.getAbsolutePath()
                    + " accepts the URL [" + url + "]. "
                    + (names.isEmpty()
                        ? "The folder is empty: copy your database's JDBC driver .jar into it."
                        : "Drivers found: " + String.join(", ", names) + "."));
        }
        // Under the JDBC Driver contract, connect returns null rather than throwing when the URL
        // is not one the driver handles.
        Connection cnx = drv.connect(url, properties);
        if (cnx == null) {
            throw new SQLException("The driver " + drv.getClass().getName()
                    + " did not accept the URL [" + url + "].");
        }
        return cnx;
    }

    /**
     * Find a loaded driver that accepts the URL, reloading if jars changed.
     *
     * @param url the JDBC URL
     * @return a matching driver, or {@code null} if none
     */
    private static synchronized Driver driverFor(String url) throws SQLException {
        reloadIfChanged();
        for (Driver drv : drivers) {
            if (drv.acceptsURL(url)) {
                return drv;
            }
        }
        return null;
    }

    /**
     * Rebuild the driver set when any jar's name, size, or time changes.
     */
    private static void reloadIfChanged() {
        // Example entry: "pg.jar:1024:1700000000000;". Replacing, resizing or touching any jar
        // changes the string and triggers a rebuild.
        File[] jars = jars();
        StringBuilder fp = new StringBuilder();
        for (File jar : jars) {
            fp.append(jar.getName()).append(':').append(jar.length()).append(':')
              .append(jar.lastModified()).append(';');
        }
        if (fp.toString().equals(loadedFingerprint)) {
            return;
        }

        // The list is built fresh and then swapped in whole, so a lookup never sees a half-filled
        // set.
        List<Driver> found = new ArrayList<Driver>();
        try {
            URL[] urls = new URL[jars.length];
            for (int i = 0; i < jars.length; i++) {
                urls[i] = jars[i].toURI().toURL();
            }
            // One classloader for the whole set of jars; the drivers load through it.
            URLClassLoader loader = new URLClassLoader(urls,
                    JdbcDrivers.class.getClassLoader());
            // ServiceLoader finds drivers through the META-INF/services entries in the jars. A jar
            // without that entry contributes no driver.
            for (Driver drv : ServiceLoader.load(Driver.class, loader)) {
                found.add(drv);
            }
        } catch (Throwable t) {
            // On any failure, keep the drivers found so far.
        }
        drivers = found;
        // The fingerprint is recorded even after a failed load. The same folder contents are
        // therefore not retried until a jar changes.
        loadedFingerprint = fp.toString();
    }

    /**
     * @return the {@code .jar} files in the drivers folder, sorted by name
     */
    private static File[] jars() {
        if (directory == null) {
            return new File[0];
        }
        // The match on ".jar" is case-insensitive. listFiles returns null when the folder is
        // missing or unreadable, and that case becomes an empty array.
        File[] jars = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
        if (jars == null) {
            return new File[0];
        }
        // Sorting fixes the jar order. That keeps the fingerprint stable and decides which driver
        // wins when several accept the same URL.
        Arrays.sort(jars);
        return jars;
    }
}
