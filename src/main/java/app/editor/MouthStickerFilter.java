package app.editor;

/**
 * Sticker layer of type 6 (EffectFactory3), one of each face's layers in FilterChain. Which part
 * it takes and where it sits on the face is known from no caller, so it names no resource key:
 * FilterChain hands it no part and it draws nothing.
 */
public class MouthStickerFilter extends MotionStickerRenderer {
}
