// Stand-in for Tencent MTA MtaSDkException: thrown when the stand-in StatService cannot start.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
