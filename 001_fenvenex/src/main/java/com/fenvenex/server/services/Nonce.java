/*
 * Holds a random identifier, an absolute expiry time in epoch milliseconds, an optional user and
 * the address the identifier was issued for. validSource and isExpired both judge a caller by
 * comparing its address with that issuing address.
 */
package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerUser;
import com.fenvenex.utilities.string.UuidUtil;

import java.net.InetAddress;
import java.util.GregorianCalendar;

public class Nonce {

    /**
     * These fields are protected so that subclasses can replace the identifier or expiry after
     * construction.
     */
    protected String        nonceUUID;
    protected long          timeout;
    protected ServerUser    userBean;
    private InetAddress     sourceAddress;

    public Nonce(long timeout, InetAddress source) {
        // The expiry is now plus the given duration; for example, now = 1,000,000 ms and timeout =
        // 1,200,000 ms give 2,200,000.
        long utimeout = new GregorianCalendar().getTime().getTime() + timeout;
        String uuid = UuidUtil.generate();
        sourceAddress = source;
        this.nonceUUID = uuid;
        this.timeout = utimeout;
    }

    public boolean validSource(InetAddress address) {

        boolean thisLb = this.sourceAddress.isLoopbackAddress();
        boolean addressLb = address.isLoopbackAddress();

        //
        //  if we are both on loopback then it's all ok
        //
        if(thisLb && addressLb) {
            return true;
        }

        return (this.sourceAddress.equals(address));
    }

    public boolean isExpired(InetAddress address) {

        GregorianCalendar gCal = new GregorianCalendar();
        long now = gCal.getTime().getTime();

        // Unlike validSource, this check has no loopback exception: any address other than the
        // issuing one counts as expired.
        if(this.sourceAddress.equals(address)) {
            // The comparison is strict, so the nonce is still valid at exactly the timeout
            // millisecond.
            if(now > this.getTimeout()) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    public String getNonceUUID() {
        return nonceUUID;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * This takes an absolute epoch time, not a duration.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public ServerUser getUserBean() {
        return userBean;
    }

    public void setUserBean(ServerUser userBean) {
        this.userBean = userBean;
    }
}
