/*
 * Dispatches each incoming HTTP exchange to its own HttpRequestThread. When the pool size is
 * positive, it takes pre-built threads from a queue; when the size is zero or less, it builds a
 * new thread for each request. setGlobalContext must run before requests arrive, because it stores
 * the context, optionally loads the document cache and then fills the pool. Each pooled thread is
 * built with the context and cache held at that moment. After a successful dispatch, the thread
 * taken from the head of the queue has been replaced by a fresh one at the tail.
 */
package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpHandler extends ServerLogger implements com.sun.net.httpserver.HttpHandler {

    /**
     * Once set, this flag is passed to every thread dispatched afterwards.
     */
    private boolean isStartup = false;
    /**
     * The default of 100 is the size setGlobalContext uses unless initiatePool has been called
     * with another value first.
     */
    private int poolSize = 100;
    private ConcurrentLinkedQueue<HttpRequestThread> threadPool = new ConcurrentLinkedQueue<HttpRequestThread>();

    private ServerObjectSpace globalContext = null;
    private HashMap<String,String> cachedColumns = null;
    private HashMap<String,String> cachedJScript = null;
    private HashMap<String,ArrayList<String>> childServices = null;

    private HttpDocumentCache docCache = null;
    private Runtime runtime = Runtime.getRuntime();

    /**
     * The document cache is built only while this is true; otherwise docCache stays null and the
     * request threads receive null.
     */
    private boolean useCache = false;

    public HttpHandler() {
        super();

    }

    /**
     * Records the size, then fills the queue only if it is empty; calling it on a filled queue
     * logs a message but still overwrites poolSize.
     */
    public void initiatePool(int poolSize) {

        this.poolSize = poolSize;
        if(this.threadPool.size() > 0) {
            info(this,"cannot re-initiate an initiated queue.");
        } else {
            for(int i = 0; i < poolSize; i++) {
                HttpRequestThread requestThread =
                        new HttpRequestThread(globalContext, this.docCache);
                threadPool.offer(requestThread);
            }
        }
    }

    public void setStartup() {
        this.isStartup = true;
    }

    public void setGlobalContext(ServerObjectSpace globalContext)
            throws ClassNotFoundException {

        this.globalContext = globalContext;
        info(this,"HTTP Server document root [" +
                this.globalContext.getString("server.document.root") + "]");

        if(this.useCache) {
            docCache = new HttpDocumentCache(this.globalContext);
            try {
                docCache.loadCache();
            } catch (IOException e) {
                error(this,e.getMessage());
                error(this,e);
            }
        }

        //
        //  initialize the request thread pool
        //
        if(poolSize > 0) {
            // The pool is filled after the cache is loaded so that the pooled threads are built
            // with the loaded cache rather than null.
            initiatePool(poolSize);
        }
    }

    public void handle(HttpExchange exchange)
            throws IOException {

        HttpRequestThread requestThread = null;

        try {
            requestThread = null;
            if(poolSize > 0) {
                //
                //  get a thread from the pool and put it on the line
                //
                requestThread = threadPool.poll();
                // setup binds this exchange to the pooled thread, which was built without one.
                requestThread.setup(exchange);
            } else {
                requestThread = new HttpRequestThread(exchange,this.globalContext,this.docCache);
            }
            // Memory figures are shown in decimal megabytes; for example, 2,000,000,000 bytes
            // divided by 1000 twice prints 2000mb.
            trace(this,"--->  max(" + runtime.maxMemory()/1000/1000 + "mb) " +
                    "total(" + runtime.totalMemory()/1000/1000 + "mb) " +
                    "free(" + runtime.freeMemory()/1000/1000 + "mb)");

            if(isStartup) {
                requestThread.setStartup();
            }
            // As a daemon, the request thread does not keep the JVM alive at shutdown.
            requestThread.setDaemon(true);
            requestThread.start();
            trace(this,"started");
            if(poolSize > 0) {
                //
                //  put a new thread in the back of the line
                //
                requestThread = new HttpRequestThread(globalContext, this.docCache);
                threadPool.offer(requestThread);
            }

        } catch(Exception e) {
            info(this,"Handle Exception [" + e.getClass().getSimpleName() + "] " + e.getMessage());
            error(this,e);
        } catch(Throwable t) {
            info(this,"Handle Throwable [" + t.getClass().getSimpleName() + "] " + t.getMessage());
            error(this, t);
        }
    }

    public void shutdown() {
    }
}
