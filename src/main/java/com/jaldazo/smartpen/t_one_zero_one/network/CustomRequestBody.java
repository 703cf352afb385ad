/*
 * An OkHttp request body that sends either a byte array given in memory or the whole contents of a
 * file. A file is read fully into memory only when OkHttp calls writeTo, and a read failure
 * becomes an IOException that fails the call. The bytes are copied to the sink in reads of at most
 * 1024 bytes, with a flush after each, and the total is logged. contentLength is not overridden,
 * so OkHttp's default of -1 (length unknown) applies.
 */
package com.jaldazo.smartpen.t_one_zero_one.network;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CustomRequestBody extends RequestBody {
    private File file;
    private byte []data = null;
    private MediaType mediaType;

    public CustomRequestBody(MediaType mediaType, File file) {
        super();
        this.mediaType = mediaType;
        this.file = file;
    }

    public CustomRequestBody(MediaType mediaType, byte []data) {
        super();
        this.mediaType = mediaType;
        this.data = data;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        ByteArrayInputStream inputStream = null;
        // The byte array takes precedence; the file is read only when no array was given, and it
        // is read again on every writeTo call.
        if(data == null) {
            byte [] fileBytes = fileToByte( );
            if(fileBytes == null) {
                throw new IOException("Unable to read file " + file);
            }
            inputStream = new ByteArrayInputStream(fileBytes);
        }
        else {
            inputStream = new ByteArrayInputStream(data);
        }//file转流读取
        Source source = Okio.source(inputStream);
        Buffer buffer = new Buffer();
        //统计已发送的字节数
        long sent = 0;
        // Each read moves at most 1024 bytes. For example, a 2,500-byte body goes out as 1024,
        // 1024 and 452 bytes, then read returns -1 and sent is 2500.
        for (long r; (r = source.read(buffer, 1024)) != -1; ) {
            sink.write(buffer, r);
            sink.flush();
            sent += r;
        }
        inputStream.close();
        Log.e("CustomRequestBody", "Send " + sent + "B data ");
    }

    /**
     * Reads the whole file into one array in 1024-byte chunks. Any exception is printed and null
     * is returned, which writeTo turns into an IOException.
     */
    public byte [] fileToByte() {
        byte [] bytes = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            while(true){
                int length = fileInputStream.read(chunk);
                if(length != -1){
                    outputStream.write(chunk, 0, length);
                }
                else{
                    break;
                }
            }
            fileInputStream.close();
            outputStream.close();
            bytes = outputStream.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bytes;
    }
}
