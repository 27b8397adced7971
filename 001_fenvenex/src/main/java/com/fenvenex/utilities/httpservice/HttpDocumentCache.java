/*
 * Reads every file under the document root into memory, keyed by its path relative to that root,
 * so content can later be served from the map that getCache returns. The root is read from the
 * server.document.root setting at construction, and loadCache must run before the map holds
 * anything.
 */
package com.fenvenex.utilities.httpservice;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HttpDocumentCache {
	private ServerObjectSpace globalContext = null;
	
	private HashMap<String, byte[] > cache = null;
	private String documentRoot = null;
	
	public HttpDocumentCache(ServerObjectSpace globalContext) {
		this.globalContext = globalContext;
		
		cache= new HashMap<String, byte[] >();
		
		documentRoot = globalContext.getString("server.document.root");
		
	}
	
	public HashMap<String, byte[] > getCache(){
		return cache;
	}
	
	public void loadCache() throws IOException {
		_cacheLoad( new File(documentRoot));
	}

	private void _cacheLoad( File file ) throws IOException {
		if ( file.isDirectory() ) {
			File[] files = file.listFiles();
			for ( File f : files ) { _cacheLoad(f); }
		} else {
			byte[] data = FileUtils.fileToBytes(file);
			String keyName = file.getAbsolutePath();
			
			// With root /srv/www and file /srv/www/css/a.css the key becomes css/a.css; every
			// occurrence of the root string is removed, not only a leading one.
			keyName = keyName.replace(documentRoot, "");
			if ( keyName.startsWith("/") ) { keyName=keyName.substring(1); }
			
			cache.put( keyName , data);
		}
	}

	public static void main(String[] args) {
		HttpDocumentCache c = new HttpDocumentCache(
				new ServerObjectSpace() );
		
		try {
			c.loadCache();
			for ( String key : c.getCache().keySet()) {
				System.out.println(key);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
}
