/*
 * Callback receiving the picked sticker item and its list position.
 */
package app.editor;

public interface EffectSelectListener {

   void onEffectPicked(StickerItem2 effect, int position);
}
