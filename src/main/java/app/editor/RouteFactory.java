/*
 * Static factories that pair each of six entries (camera, album, collage, beauty, sticker, frame)
 * with its own resources to build a ResultItem.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Intent;

/**
 * Each method builds the ResultItem for one entry from its texts, images and color, and passes the
 * intent through unchanged.
 */
public class RouteFactory {


    /**
     * Every method passes arguments in the same order: title, message and button strings, icon and
     * banner drawables, colour, small icon, then the Intent. They are all int resource IDs, so a
     * swapped pair still compiles; a new entry must keep this order and must name IDs that exist
     * in R.
     */
    public static ResultItem forCamera(Intent extra) {
        return new ResultItem(R.string.cameraTitle, R.string.cameraMessage, R.string.cameraButton,
                R.drawable.cameraIcon, R.drawable.cameraBanner,
                R.color.camera, R.drawable.cameraSmallIcon, extra);
    }

    public static ResultItem forAlbum(Intent extra) {
        return new ResultItem(R.string.albumTitle, R.string.albumMessage, R.string.albumButton,
                R.drawable.albumIcon, R.drawable.albumBanner,
                R.color.album, R.drawable.albumSmallIcon, extra);
    }

    public static ResultItem forCollage(Intent extra) {
        return new ResultItem(R.string.collageTitle, R.string.collageMessage, R.string.collageButton,
                R.drawable.collageIcon, R.drawable.collageBanner,
                R.color.collage, R.drawable.collageSmallIcon, extra);
    }

    public static ResultItem forBeauty(Intent extra) {
        return new ResultItem(R.string.beautyTitle, R.string.beautyMessage, R.string.beautyButton,
                R.drawable.beautyIcon, R.drawable.beautyBanner,
                R.color.beauty, R.drawable.beautySmallIcon, extra);
    }

    public static ResultItem forSticker(Intent extra) {
        return new ResultItem(R.string.stickerTitle, R.string.stickerMessage, R.string.stickerButton,
                R.drawable.stickerIcon, R.drawable.stickerBanner,
                R.color.sticker, R.drawable.stickerSmallIcon, extra);
    }

    public static ResultItem forFrame(Intent extra) {
        return new ResultItem(R.string.frameTitle, R.string.frameMessage, R.string.frameButton,
                R.drawable.frameIcon, R.drawable.frameBanner,
                R.color.frame, R.drawable.frameSmallIcon, extra);
    }
}
