/*
 * Builds JSON text in one shared StringBuffer; each append returns this, so calls chain and the
 * text accumulates in call order.
 */
package org.galvalix.support.utils;

public class JSONStringBuffer {
    StringBuffer mBuffer = new StringBuffer();

    @Override
    public String toString() {
        return mBuffer.toString();
    }

    public JSONStringBuffer append(String str){
        mBuffer.append(str);
        return this;
    }

    public JSONStringBuffer appendWithQuota(String str){
        return append("\"").append(str).append("\"");
    }

    public JSONStringBuffer appendNameAndValue(String name, String value){
        // For example, ("k","v") adds "k":"v"; no comma is added, so callers separate pairs
        // themselves.
        return appendWithQuota(name).append(":").appendWithQuota(value);
    }
}
