/*
 * Creates a new face-filter instance for an int effect type from 0 to 7.
 */
package app.editor;

public class EffectFactory3 {
	public static BaseFaceFilter create(int type) {
		// Stays null for any type outside 0–7, and create returns it as is, so callers must check
		// for null.
		BaseFaceFilter effect = null;
		switch (type) {
			case 0:
				effect = new RotatedTextureFilter();
				break;
			case 1:
				effect = new FaceBeautyFilter();
				break;
			case 2:
				effect = new EyeShadowEffect();
				break;
			case 3:
				effect = new EarStickerEffect();
				break;
			case 4:
				effect = new EyeEffect();
				break;
			case 5:
				effect = new EyelashEffect();
				break;
			case 6:
				effect = new MouthStickerFilter();
				break;
			case 7:
				effect = new FaceStickerRenderer();
				break;
		}
		return effect;
	}
}
