/*
 * Mutable record of a failed operation: a method name, a numeric code, a description and a device
 * name, filled in by the ERRSET-style setters. ERRSET_ID takes its description from
 * ZMTError.errorMap. clear resets only the code and the description, and leaves the method and
 * device name as they were.
 */
package com.zebra.sdk.common.card.comm.internal;

/**
 * ZMT Error object
 */
public class CardError {

    private String devName;
    private String method;
    private int errorCode;
    private String desc;

    public CardError(String method) {
        setMethod(method);
    }

    public void ERRSET(String method, int error_id) {
        setMethod(method);
        setID(error_id);
    }

    public void ERRSET_DESC(String method, int error_id, String desc) {
        setMethod(method);
        setID(error_id);
        setDesc(desc);
    }

    public void ERRSET_DESC(int error_id, String desc) {
        setID(error_id);
        setDesc(desc);
    }

    public void ERRSET_ID(int error_id) {
        setID(error_id);
        // The description comes from the code alone, so it replaces any description that was set
        // earlier.
        setDesc(ZMTError.errorMap.get(error_id));
    }

    public void clear() {
        setID(0);
        setDesc("");
    }

    public CardError() {
    }

    public String getDesc() {
        return this.desc;
    }

    public int getID() {
        return this.errorCode;
    }

    public String getMethod() {
        return this.method;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceName(String deviceName) {
        this.devName = deviceName;
    }

    /**
     * Unlike the other setters, this returns the instance, so calls can be chained.
     */
    public CardError setID(int errID) {
        this.errorCode = errID;
        return this;
    }

    public void setMethod(String method) {
        this.method = method;
    }

}
