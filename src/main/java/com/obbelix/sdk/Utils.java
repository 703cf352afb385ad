/*
 * HTTP helper for the SDK: postJsonData sends a JSON body by POST and returns the response body as
 * a string. It turns every I/O failure and any status other than 200 into a LogicException, whose
 * constructor logs the message.
 */
package com.obbelix.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    
    /**
     * Logging happens in the constructor, so each instance is logged once when created, whether or
     * not a caller later reports it.
     */
    public static class LogicException extends Exception {
        
        public LogicException(String msg) {
            super(msg);
            
            Log.e("com.obbelix.sdk", "Exception:" + msg);
        }
    }
    
    public static String postJsonData(String strUrlPath, String jsonData, int timeoutMics) throws LogicException {
        
        try {
            byte[] data = jsonData.getBytes();
            
            // 构造URL
            URL url = new URL(strUrlPath);
            
            // 打开连接
            HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
            if (null == httpURLConnection) {
                throw new LogicException("http connect failed.");
            }
            
            // 设置超时
            httpURLConnection.setConnectTimeout(timeoutMics);
            
            // 设置输入输出，POST方式必须设置为true
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            
            // 设置请求方式，默认为get
            httpURLConnection.setRequestMethod("POST");
            
            // 不使用缓存
            httpURLConnection.setUseCaches(false);
            
            // 设置请求参数类型
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // The length counts the bytes from getBytes rather than characters, so multibyte text
            // is declared correctly.
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            
            // 当POST时，会隐式执行connect()
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            
            // getResponseCode sends the request and reads the status line; only 200 counts as
            // success.
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new LogicException("http status code error.");
            }
            
            InputStream inputStream = httpURLConnection.getInputStream();
            
            return dealResponseResult(inputStream);
            
        } catch (java.io.UnsupportedEncodingException e) {
            // This catch must stay ahead of IOException, its superclass, because Java rejects a
            // subclass catch placed after its superclass as unreachable.
            e.printStackTrace();
            
            throw new LogicException("encoding is not supported.");
        } catch (IOException e) {
            e.printStackTrace();
            
            // Malformed URLs and network errors both end up here with the same message.
            throw new LogicException("http connect failed.");
        }
    }
    
    /**
     * 处理服务器的响应结果
     */
       private static String dealResponseResult(InputStream inputStream) throws IOException {
           // Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes
           // with the platform default charset. An IOException is logged and rethrown so that
           // postJsonData wraps it.
           try {
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                 byte[] data = new byte[1024];
                 int len = 0;
                 while ((len = inputStream.read(data)) != -1) {
                        byteArrayOutputStream.write(data, 0, len);
                 }
                 String resultStr = new String(byteArrayOutputStream.toByteArray());
                 return resultStr;
           } catch (IOException e) {
               e.printStackTrace();
               throw e;
           } 
       }
}
