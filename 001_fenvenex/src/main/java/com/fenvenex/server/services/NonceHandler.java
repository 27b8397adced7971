package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerShutdown;
import com.fenvenex.server.main.ServerThread;
import com.fenvenex.server.main.ServerUser;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.StringUtil;

import java.net.InetAddress;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;

public class NonceHandler extends ServerThread {

    private ServerObjectSpace globalContext = null;
    private ConcurrentHashMap<String,Nonce> nonceList = null;
    private long nonceTimeout;

    public NonceHandler(ServerObjectSpace globalContext) {

        String tmpStr = null;

        this.globalContext = globalContext;
        tmpStr = this.globalContext.getString("server.noncetimeout");
        if(!StringUtil.isValid(tmpStr)) {
            tmpStr = "20";
        }
        // The setting is in minutes and defaults to 20, giving 20 * 60000 = 1,200,000 ms; a
        // non-numeric value throws NumberFormatException.
        nonceTimeout = (60 * 1000) * Integer.parseInt(tmpStr);

        nonceList = new ConcurrentHashMap<String,Nonce>();

        ServerShutdown shutdown =
                (ServerShutdown)this.globalContext.get("server.shutdowner");
        // Registering with the shutdowner lets the cleanup loop be stopped with the server.
        shutdown.addThread(this);
    }

    public String getNewNonce(ServerUser user, InetAddress forAddress) {

        Nonce nonce = new Nonce(nonceTimeout,forAddress);
        nonce.setUserBean(user);
        nonceList.put(nonce.getNonceUUID(),nonce);

        // Callers receive the UUID in Base64; the map is keyed by the raw UUID, so every lookup
        // decodes first.
        return Base64Util.encode64(nonce.getNonceUUID());
    }

    public String forceNonce(final String nonceUUID, ServerUser user, final InetAddress source) {

        class forceNonce extends Nonce {
            public forceNonce(long timeout) {
                super(timeout, source);
            }

            public void setUonceUUID(String nonceUUID) {
                this.nonceUUID = nonceUUID;
            }
        }

        // The caller supplies the UUID, and any existing nonce with the same UUID is replaced.
        forceNonce nonce = new forceNonce(-1);
        //
        //  -1 marks a nonce that never expires
        //
        nonce.setTimeout(-1);
        nonce.setUserBean(user);
        nonce.setUonceUUID(nonceUUID);
        nonceList.put(nonce.getNonceUUID(),nonce);

        return Base64Util.encode64(nonce.getNonceUUID());
    }

    public boolean nonceExists(String base64Nonce) {
        //
        //  this is a little unusual.  We are just checking to see whether the nonce is
        //  in the list.  Checking to see whether the nonce is expired is done elsewhere.
        //
        try {
            // Malformed Base64 or any other failure is reported as not existing rather than
            // thrown.
            String verifyNonce = Base64Util.decode64(base64Nonce);
            return nonceList.keySet().contains(verifyNonce);
        } catch(Exception e) {
            return false;
        } catch(Throwable t) {
            return false;
        }
    }

    public String getUserForNonce(String base64Nonce) {

        if(!nonceExists(base64Nonce)) {
            // Both a missing nonce and one without a user give the same "no user" string.
            return "no user";
        }

        String verifyNonce = Base64Util.decode64(base64Nonce);
        Nonce nonce = nonceList.get(verifyNonce);

        if(nonce != null && nonce.getUserBean() != null) {
            return nonce.getUserBean().getUserName();
        }

        return "no user";
    }

    public boolean checkNonce(String nonceUUID, InetAddress address) {
        //
        //  we need to ensure that we allow only nonces created for this address
        //

        if(!nonceExists(nonceUUID)) {
            return false;
        }

        //
        //  OK.  at this point we know that it exists.
        //      Verfy the source and that it isn't expired
        //
        String verifyNonce = Base64Util.decode64(nonceUUID);
        Nonce nonce = nonceList.get(verifyNonce);

        if(nonce != null) {
            //
            //  now check that the address matches the creator
            //
            if(!nonce.validSource(address)) {
                return false;
            }

            long utimeout = 0;
            utimeout = nonce.getTimeout();
            // A timeout of -1 skips the expiry check entirely, so such nonces pass on source
            // alone.
            if(utimeout == -1) {
                //
                //  -1 is special token - a nonce that never expires
                //
                return true;
            }

            GregorianCalendar gCal = new GregorianCalendar();
            long now = gCal.getTime().getTime();

            if(now > utimeout) {
                //
                //  nonce has expired
                //
                removeNonce(verifyNonce);
                return false;
            }

            return true;
        } else {
            //
            //  no nonce exists
            //
            this.nonceList.remove(verifyNonce);
            return false;
        }
    }

    public Nonce validateNonce(String nonceUUID, InetAddress address) {

        Nonce validatedNonce = null;

        // checkNonce already removes an expired nonce, so the expiry branch below is reached only
        // if it lapses between the two calls.
        if(nonceExists(nonceUUID) && checkNonce(nonceUUID, address)) {
            //
            //  OK.  at this point we know that it exists and it matches the requesters IP
            //      Verfy that it isn't expired
            //
            String verifyNonce = Base64Util.decode64(nonceUUID);
            Nonce nonce = nonceList.get(verifyNonce);

            if(nonce != null) {

                long utimeout = 0;
                utimeout = nonce.getTimeout();
                if(utimeout == -1) {
                    //
                    //  -1 is special token - a nonce that never expires
                    //
                    validatedNonce = nonce;
                } else {
                    GregorianCalendar gCal = new GregorianCalendar();
                    long now = gCal.getTime().getTime();

                    if(now > utimeout) {
                        //
                        //  nonce has expired
                        //
                        removeNonce(verifyNonce);
                        return null;
                    } else {
                        //
                        //  reset timeout to nonceTimeout length from now
                        //
                        nonce.setTimeout(now + nonceTimeout);
                        validatedNonce = nonce;
                    }
                }
            } else {
                //
                //  no nonce exists
                //
                this.nonceList.remove(verifyNonce);
            }
        }

        return validatedNonce;
    }

    public void removeNonce(String verifyNonce) {
        this.nonceList.remove(verifyNonce);
    }

    @Override
    public void threadMain() {

        while(this.keepRunning()) {
            //
            //  go through the list and remove any nonces expired
            //
            try {
                for(String key : this.nonceList.keySet()) {
                    // The key may have been removed since iteration began, in which case get
                    // returns null.
                    Nonce nonce = this.nonceList.get(key);
                    GregorianCalendar gCal = new GregorianCalendar();
                    Date now = gCal.getTime();
                    // Never-expiring nonces (-1) are skipped; others are removed once the current
                    // time passes their expiry.
                    if (nonce != null && nonce.getTimeout() != -1 && now.getTime() > nonce.getTimeout()) {
                        //
                        //  nonce has expired
                        //
                        this.nonceList.remove(key);
                    }
                }
            } catch(ConcurrentModificationException cme) {
                //
                //  skip this check - the changes we made weren't paid attention to
                //  so it's fine if we ignore this.
                //
            }
            try {
                // Sleeps at most one minute, or less when the nonce timeout is shorter, e.g. a
                // 20-minute timeout sleeps 60000 ms.
                sleep(Math.min(this.nonceTimeout, 60L * 1000L));
            } catch(InterruptedException ie) {
                // An interrupt ends the loop by marking the thread killed.
                super.kill();
            }
        }

    }

    @Override
    protected void threadStop() {
    }

    @Override
    public String toString() {
        String out = "\n";
        // Entries are concatenated with no separator between them.
        for(String key : this.nonceList.keySet()) {
            if(nonceList.get(key).getUserBean() != null) {
                out += key + " " + nonceList.get(key).getUserBean().getUserName() + " " +
                        nonceList.get(key).getTimeout();
            } else {
                out += key + " unknown " + nonceList.get(key).getTimeout();
            }
        }

        out += "\n";
        return out;
    }
}
