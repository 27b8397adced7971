/*
 * Dispatches each REST exchange to its own RestRequestThread, using the same take-one, add-one
 * queue as the HTTP handler, or a new thread per request when the pool size is zero or less.
 * setGlobalContext must run before requests arrive. It creates a single NonceHandler, starts it as
 * a daemon, publishes it in the context under server.noncehandler and then fills the pool. Every
 * thread built afterwards, pooled or not, shares that one handler.
 */
package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RestHandler extends ServerLogger implements com.sun.net.httpserver.HttpHandler {

    private boolean isStartup = false;
    /**
     * The default of 100 is the size setGlobalContext uses unless initiatePool has been called
     * with another value first.
     */
    private int poolSize = 100;
    private ConcurrentLinkedQueue<RestRequestThread> threadPool = new ConcurrentLinkedQueue<RestRequestThread>();
    private ServerObjectSpace globalContext = null;
    private NonceHandler nonceHandler;
    private HashMap<String,String> cachedColumns = null;
    private HashMap<String,String> cachedJScript = null;
    private HashMap<String,ArrayList<String>> childServices = null;
    private Runtime runtime = Runtime.getRuntime();

    public RestHandler() {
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
                RestRequestThread requestThread =
                        new RestRequestThread(globalContext,this.nonceHandler);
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
        // The NonceHandler constructor reads server.noncetimeout, defaulting to 20 minutes, and
        // registers itself with the object stored under server.shutdowner, so the context must
        // already hold that entry.
        this.nonceHandler = new NonceHandler(this.globalContext);
        loadServerNonces();

        // The sweeping thread is made a daemon so it does not keep the JVM alive.
        this.nonceHandler.setDaemon(true);
        this.nonceHandler.start();
        this.globalContext.put("server.noncehandler", this.nonceHandler);
        // The pool is filled only after the nonce handler exists; otherwise the pooled threads
        // would be built with a null handler.
        if(poolSize > 0) {
            initiatePool(poolSize);
        }
    }

    /**
     * Placeholder for loading preset nonces; currently does nothing.
     */
    private void loadServerNonces() {
    }

    public void handle(HttpExchange exchange)
            throws IOException {

        RestRequestThread requestThread = null;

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
                requestThread = new RestRequestThread(exchange,this.globalContext,this.nonceHandler);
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
                requestThread = new RestRequestThread(globalContext, this.nonceHandler);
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
