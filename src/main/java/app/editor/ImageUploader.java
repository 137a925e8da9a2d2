/*
 * Uploads a Bitmap as a JPEG in one multipart/form-data POST and reports the outcome through a
 * single callback. uploadBitmapAsync rejects a null bitmap and otherwise starts a new thread that
 * runs uploadBitmap. uploadBitmap compresses the image, builds a signed query string, writes the
 * multipart body and reads the response. Each outcome ends in notifyResult: 200 with the body, the
 * HTTP code with its message, 3 for URL or I/O failures, and 2 for a missing bitmap or a failed
 * thread start.
 */
package app.editor;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class ImageUploader {

    /**
     * Generated once per process and shared by every upload; it appears in the Content-Type header
     * and around the file part.
     */
    public static final String boundary = UUID.randomUUID().toString(); // 边界标识 随机生成
    /**
     * Volatile because the upload thread reads it while setCallback may run on another thread.
     */
    public volatile UploadCallback callback; // 图片上传回调接口引用
    public int connectTimeoutMs = 25000;
    public int readTimeoutMs = 25000;

    /**
     * 上传结果的回调接口
     *
     */
    public interface UploadCallback {
        void onResult(int status, String data);
    }

    /**
     * 通知上传结果
     */
    public final void notifyResult(final int status, final String data) {
        // Read once into a local, so a concurrent setCallback(null) cannot clear it between the
        // check and the call.
        UploadCallback cb = callback;
        if (cb != null) {
            cb.onResult(status, data);
        }
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public final void uploadBitmap(Bitmap bitmap, String requestUrl) {
        long startTime = System.currentTimeMillis();
        String baseUrl = requestUrl;
        HttpURLConnection conn = null;
        try {
            URL url;


            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            // Quality 90; len below is the compressed size, which is both written to the body and
            // included in the signature.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteBuffer);
            byte[] uploadBytes = byteBuffer.toByteArray();
            int len = uploadBytes.length;

            StringBuilder stringBuilder = new StringBuilder();
            long timestamp = System.currentTimeMillis();
            String pkg = AppContext.getContext().getPackageName();
            String token = ConfigFetcher.getToken(AppContext.getContext());
            token = URLEncoder.encode(token, "utf-8");
            // The signature input is the package name, the url-encoded token, the millisecond
            // timestamp and the byte length concatenated; it is then hashed with CryptoUtils.md5
            // and url-encoded.
            String signature = pkg + token + timestamp + len;
            signature = URLEncoder.encode(CryptoUtils.md5(signature), "utf-8");
            // ?v=1 is appended directly, so baseUrl is expected to carry no query string of its
            // own.
            stringBuilder.append(baseUrl).append("?v=1")
                .append("&tk=").append(token)
                .append("&ts=").append(timestamp)
                .append("&pkg=").append(pkg)
                .append("&vr=").append(signature);

            url = new URL(stringBuilder.toString());

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(readTimeoutMs);
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", "utf-8"); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // 文件部分的头信息
            StringBuffer sb = new StringBuffer();
            // Part header: the boundary line, a disposition naming the field file, the content
            // type, then a blank line before the raw bytes.
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition:form-data; name=\"file\"; filename=\"file data\"\r\n");
            sb.append("Content-Type:image/pjpeg\r\n");
            sb.append("\r\n");

            byte[] data = sb.toString().getBytes();
            // 写入到conn流中
            dos.write(data);


            dos.write(uploadBytes, 0, len);
            byteBuffer.close();

            if(DebugConfig.loggingEnabled){
                Logger.info("UploadUtil", "img size = " + len);
            }
            // A CRLF ends the file bytes, then the boundary with a trailing -- closes the body.
            byte[] end_data = ("\r\n").getBytes();
            dos.write(end_data);

            data = ("--" + boundary + "--\r\n").getBytes();
            dos.write(data);

            dos.flush(); // 刷新流
            dos.close();
            // 获得ResponseCode
            int response_code = conn.getResponseCode();
            // 消耗了多少时间 单位是秒
            long cost_time = (System.currentTimeMillis() - startTime) / 1000;
            if(DebugConfig.loggingEnabled){Logger.debug("UploadUtil", "response code:" + response_code);}
            // Only 200 counts as success; other 2xx codes go through the error branch.
            if (response_code == HttpURLConnection.HTTP_OK) {
                if(DebugConfig.loggingEnabled){Logger.debug("UploadUtil", "request success");}
                InputStream input = conn.getInputStream();
                StringBuffer responseSb = new StringBuffer();
                int nextByte;
                // Each byte is cast to a char, so the response is read as single-byte text.
                while ((nextByte = input.read()) != -1) {
                    responseSb.append((char) nextByte);
                }
                input.close();
                final String responseStr = responseSb.toString();
                if(DebugConfig.loggingEnabled){Logger.debug("UploadUtil", "result : " + responseStr);}
                notifyResult(200, responseStr);
            } else {
                if(DebugConfig.loggingEnabled){Logger.debug("UploadUtil", "request error");}
                notifyResult(response_code, "upload fail：error=" + conn.getResponseMessage());

            }
        } catch (MalformedURLException e) {
            String message = e.getMessage();
            // Code 3 covers URL errors and I/O failures such as timeouts or a refused connection.
            notifyResult(3, "upload fail：error = " + (message == null ? "no message" : message));
            if(DebugConfig.loggingEnabled){Logger.logError("UploadUtil", e);}
        } catch (IOException e) {
            String message = e.getMessage();
            notifyResult(3, "upload fail：error = " + (message == null ? "no message" : message));
            if(DebugConfig.loggingEnabled){Logger.logError("UploadUtil", e);}
        } finally {
            if (conn != null) {
                // Runs on every path, including failures, to release the connection.
                conn.disconnect();
            }
        }
    }

    /**
     * 异步线程上传图片
     */
    public void uploadBitmapAsync(final Bitmap bitmap, final String httpUrl) {
        // A null bitmap reports code 2 immediately on the caller's thread.
        if (bitmap == null) {
            notifyResult(2, "文件不存在");
            return;
        }
        try {
            if(DebugConfig.loggingEnabled){Logger.info("UploadUtil", "请求的URL=" + httpUrl);}

            // Each call starts its own thread, so concurrent uploads are not queued or limited.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(ImageUploader.this, bitmap, httpUrl);
                }
            }).start();

        } catch (Exception e) {
            notifyResult(2, "文件不存在");
            if(DebugConfig.loggingEnabled){Logger.logError("UploadUtil", e);}
        }
    }

    public static void upload(ImageUploader uploader, Bitmap bitmap, String httpUrl) {
        uploader.uploadBitmap(bitmap, httpUrl);
    }
}
