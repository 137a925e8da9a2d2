/*
 * decodeBitmap chooses target bounds: the full image size when caching in memory, the explicit
 * width and height when params give both, and otherwise the image size capped by config. It
 * decodes through the encoder and then scales down if the result is larger than wanted. saveToFile
 * fills in quality and path defaults, decodes, writes with the encoder, and recycles the decoded
 * bitmap whatever the outcome. Builder is what fills data and params, which both methods use
 * without null checks.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.light.body.LightConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds encoded image bytes and decodes them according to SaveParams; saveToFile re-encodes
 * them with JpegEncoder.
 */
public class ImageDecoder implements ImageFileSaver{

    /**
     * Read once, when the instance is created.
     */
    public LightConfig config = AppConfigHolder.getInstance().getConfig();
    public byte[] data;
    public SaveParams params;
    public BitmapCodec encoder = new JpegEncoder();

    @Override
    public boolean saveToFile(String savePath) {
        String path = savePath;
        // A sample size outside 1..100 falls back to config.getQuality(), and a null path falls
        // back to config.getSavePath().
        int sample = params.getSampleSize();
        if(sample <= 0 || sample > 100){
            sample = config.getQuality();
        }
        
        if(savePath == null){
            path = config.getSavePath();
        }
        
        Bitmap bmp = decodeBitmap();
        try {
            return encoder.save(bmp, path, sample);
        } finally {
            // The finally block recycles the bitmap even when save throws, so it is freed on every
            // path.
            if(bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
        }
    }

    public Bitmap decodeBitmap(){
        int w = 0, h = 0;
        // A bounds pass runs when caching in memory, or when width and height are not both
        // positive.
        if(params.isCacheInMemory() 
                || !(params.getWidth() > 0 && params.getHeight() > 0)) {
            InputStream is = null;
            try {
                is = new ByteArrayInputStream(data);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the header to fill outWidth and outHeight, without
                // allocating pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opt);
                if(params.isCacheInMemory()){
                    w = opt.outWidth;
                    h = opt.outHeight;
                } else {
                    // Each side is capped on its own. For example, a config max of 1920x1920 and a
                    // 4000x3000 image give 1920x1920.
                    w = Math.min(config.getMaxWidth(), opt.outWidth);
                    h = Math.min(config.getMaxHeight(), opt.outHeight);
                }
            } finally {
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            w = params.getWidth();
            h = params.getHeight();
        }

        Bitmap bitmap = encoder.decodeBytes(data, w, h, params.getConfig());

        // Once data is dropped, a second decodeBitmap or saveToFile would pass null to
        // decodeBytes.
        if(params.isPreload()){//不用在内存中保留图像数据
            data = null;
        }

        
        float ratio = BitmapUtil.calculateScale(w,h,bitmap.getWidth(),bitmap.getHeight());
        // Only a ratio below 1 triggers scaling, so images are shrunk but never enlarged.
        if (ratio < 1) {
            BitmapUtil.Transform scaleUtil = new BitmapUtil.Transform();
            scaleUtil.setScale(ratio, ratio);
            scaleUtil.setBitmap(bitmap);
            return scaleUtil.build();
        }else{
            return bitmap;
        }

    }
    
    public static class Builder {
        public byte[] bytes;
        public SaveParams params;

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setParams(SaveParams params) {
            this.params = params;
            return this;
        }

        /**
         * Null or empty bytes are rejected. Missing params default to
         * SaveParams.createDefault().
         */
        public ImageDecoder build() {
            if(bytes == null || bytes.length == 0){
                throw new RuntimeException("bytes is empty");
            }
            ImageDecoder decoder = new ImageDecoder();
            decoder.data = bytes;
            if(params == null){
                decoder.params = SaveParams.createDefault();
            } else {
                decoder.params = params;
            }
            return decoder;
        }
    }
}
