package app.editor;

import android.content.Intent;

/**
 * Each method builds the ItemData for one entry from its texts, images and color, and passes the
 * intent through unchanged.
 */
public class RouteFactory {


    public static ItemData forCamera(Intent extra) {
        // The argument order is title, message, button text, icon, banner, color, small icon,
        // intent, and every method keeps it.
        return new ItemData(RouteTexts.cameraTitle, RouteTexts.cameraMessage, RouteTexts.cameraButton,
                RouteImages.cameraIcon, RouteImages.cameraBanner,
                RouteColors.camera, RouteImages.cameraSmallIcon, extra);
    }

    public static ItemData forAlbum(Intent extra) {
        return new ItemData(RouteTexts.albumTitle, RouteTexts.albumMessage, RouteTexts.albumButton,
                RouteImages.albumIcon, RouteImages.albumBanner,
                RouteColors.album, RouteImages.albumSmallIcon, extra);
    }

    public static ItemData forCollage(Intent extra) {
        return new ItemData(RouteTexts.collageTitle, RouteTexts.collageMessage, RouteTexts.collageButton,
                RouteImages.collageIcon, RouteImages.collageBanner,
                RouteColors.collage, RouteImages.collageSmallIcon, extra);
    }

    public static ItemData forBeauty(Intent extra) {
        return new ItemData(RouteTexts.beautyTitle, RouteTexts.beautyMessage, RouteTexts.beautyButton,
                RouteImages.beautyIcon, RouteImages.beautyBanner,
                RouteColors.beauty, RouteImages.beautySmallIcon, extra);
    }

    public static ItemData forSticker(Intent extra) {
        return new ItemData(RouteTexts.stickerTitle, RouteTexts.stickerMessage, RouteTexts.stickerButton,
                RouteImages.stickerIcon, RouteImages.stickerBanner,
                RouteColors.sticker, RouteImages.stickerSmallIcon, extra);
    }

    public static ItemData forFrame(Intent extra) {
        return new ItemData(RouteTexts.frameTitle, RouteTexts.frameMessage, RouteTexts.frameButton,
                RouteImages.frameIcon, RouteImages.frameBanner,
                RouteColors.frame, RouteImages.frameSmallIcon, extra);
    }
}
