package app.editor;

import cn.garrilix.motu.materialstore.ProductType;

/**
 * What the store is initialised with as its "device id": StoreSdk hands it to StickerCache and
 * ImageCache as their folder, the legacy store's pack folder, whose packs join the sticker picker.
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        return ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true);
    }
}
