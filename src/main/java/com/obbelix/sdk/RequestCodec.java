/*
 * Turns a key and a plaintext string into a Base64 string using the native library loaded when the
 * class initializes. That library supplies both the output size bound and the encoding itself.
 */
package com.obbelix.sdk;

import android.util.Base64;

public class RequestCodec {
    
    static {
        System.loadLibrary("ReqCodec");
    }
    
    public static String encrypt(String key, String data) {
        
        // Both strings become bytes in the platform default charset.
        byte[] token = key.getBytes();
        byte[] msg = data.getBytes();

        int len = getMaxEncodedLen(msg.length);
        byte[] out = new byte[len];
        
        int encLen = encodeMessage(token, msg, 0, msg.length, out);
        // A nonpositive length from the native call is reported as null rather than as an
        // exception.
        if (encLen <= 0) {
            return null;
        }
        
        // Flags 0 is Base64.DEFAULT, which breaks long output into lines.
        byte[] encrypted = android.util.Base64.encode(out, 0, encLen, 0);
        
        return new String(encrypted);
    }
    
    public static int getMaxEncodedLen(int origLen) {
        return max_encoded_len(origLen);
    }
    
    public static int encodeMessage(byte[] token,
            byte[] data,
            int offset,
            int len,
            byte[] out) {
        return encode_message(token, data, offset, len, out);
    }
    
    private static native int max_encoded_len(int origLen);
    private static native int encode_message(byte[] token, byte[] data, int offset, int len, byte[] out);
}
