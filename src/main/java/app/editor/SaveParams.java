/*
 * Holds the settings for saving or loading an image: size bounds, sample size, caching flags,
 * preload, rotation and bitmap config. Builder starts the cache flags, preload, config and
 * rotation from the shared app config and lets callers override all but rotation. build copies
 * every field into a new SaveParams. createDefault fills a builder from the same config.
 */
package app.editor;

import android.graphics.Bitmap;

import com.light.body.LightConfig;

public class SaveParams {
    // 宽高
    public int width;
    public int height;
    // 采样率
    public int sampleSize;
    // 是否缓存内存
    public boolean cacheInMemory;
    // 是否缓存在硬盘
    public boolean cacheOnDisk;
    // 是否预加载
    public boolean preload;
    // 旋转角度
    public int rotation = -1;
    // 加载格式
    public Bitmap.Config config;

    /**
     * Leaves width, height and sampleSize at 0, the flags false, config null and rotation -1.
     */
    public SaveParams() {

    }

    /**
     * 应用设置
     *
     * @return saveParam
     */
    public static SaveParams createDefault() {
        // Reads the config on each call, so later config changes show up in the next default.
        LightConfig config = AppConfigHolder.getInstance().getConfig();
        final Builder builder = new Builder();
        // Width and height both take config.getMaxWidth(), so the default bounds are equal.
        builder.setWidth(config.getMaxWidth());
        builder.setHeight(config.getMaxWidth());
        // The sample size is taken from the config's quality value.
        builder.setSampleSize(config.getQuality());
        // The Builder constructor already loaded these four values from the config; setting them
        // again here reads the same values a second time.
        builder.setCacheInMemory(config.isCacheInMemory());
        builder.setPreload(config.isPreload());
        builder.setCacheOnDisk(config.isCacheOnDisk());
        builder.setConfig(config.getBitmapConfig());
        return builder.build();
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public int getHeight() {
        return height;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getWidth() {
        return width;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public static class Builder {
        public int width;
        public int height;
        public int sampleSize;
        public boolean cacheInMemory;
        public boolean cacheOnDisk;
        public boolean preload;
        /**
         * Runs before the constructor body. No setter exists for it, so every built SaveParams
         * carries the config's rotation.
         */
        public int rotation = AppConfigHolder.getInstance().getConfig().getRotation();
        public Bitmap.Config config;

        /**
         * width, height and sampleSize stay 0 unless their setters are called.
         */
        public Builder() {
            this.cacheOnDisk = AppConfigHolder.getInstance().getConfig().isCacheOnDisk();
            this.cacheInMemory = AppConfigHolder.getInstance().getConfig().isCacheInMemory();
            this.preload = AppConfigHolder.getInstance().getConfig().isPreload();
            this.config = AppConfigHolder.getInstance().getConfig().getBitmapConfig();
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        public Builder setConfig(final Bitmap.Config config) {
            this.config = config;
            return this;
        }

        /**
         * Each call returns a new instance, so one builder can produce several SaveParams.
         */
        public SaveParams build() {
            SaveParams saveParams = new SaveParams();
            saveParams.width = this.width;
            saveParams.height = this.height;
            saveParams.sampleSize = this.sampleSize;
            saveParams.cacheInMemory = this.cacheInMemory;
            saveParams.cacheOnDisk = this.cacheOnDisk;
            saveParams.preload = this.preload;
            saveParams.rotation = this.rotation;
            saveParams.config = this.config;
            return saveParams;
        }
    }
}
