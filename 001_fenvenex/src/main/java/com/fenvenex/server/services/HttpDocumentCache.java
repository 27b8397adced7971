/*
 * Loads every file under the directory named by the server.document.root setting into memory,
 * keyed by its path relative to that root. The constructor reads the root, loadCache walks the
 * tree recursively from it, and getCache returns the live map that holds the bytes.
 */
package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HttpDocumentCache {

    private ServerObjectSpace globalContext = null;

    private HashMap<String,byte[]> cache = null;
    private String documentRoot = null;

    public HttpDocumentCache(ServerObjectSpace globalContext) {
        this.globalContext = globalContext;
        this.cache = new HashMap<String,byte[]>();
        this.documentRoot = globalContext.getString("server.document.root");
    }

    /**
     * Returns the map itself, so callers see and can change the cached entries directly.
     */
    public HashMap<String, byte[]> getCache() {
        return cache;
    }

    public void loadCache() throws IOException {
        _cacheLoad(new File(documentRoot));
    }

    private void _cacheLoad(File file) throws IOException {

        // Directories are walked depth-first, and only regular entries are read and stored.
        if(file.isDirectory()) {
            File[] dirContents = file.listFiles();
            for(File f : dirContents) {
                _cacheLoad(f);
            }
        } else {
            byte[] content = FileUtils.fileToBytes(file);
            // The key is the absolute path with the root text removed; for example, root /srv/www
            // and file /srv/www/css/a.css give /css/a.css, which the next step trims to css/a.css.
            String uri = file.getAbsolutePath().replace(this.documentRoot,"");
            if(uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            // If two files map to the same key, the later file's bytes replace the earlier ones.
            this.cache.put(uri,content);
        }
    }

    public static void main(String[] argv) {

        HttpDocumentCache cache = new HttpDocumentCache(new ServerObjectSpace());
        try {
            cache.loadCache();

            for(String key : cache.getCache().keySet()) {
                System.out.println(key);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
