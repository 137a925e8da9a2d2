/*
 * Turns effect names into numeric ids and appends them to a list. Only four effect kinds map to
 * ids, and each call appends again, so duplicates accumulate. The menu flag is stored alongside
 * the list.
 */
package app.editor;

import android.text.TextUtils;

import java.util.ArrayList;

public class EffectIdCollector {
   public ArrayList<Integer> effectIds = new ArrayList<>();
   /**
    * Whether the last tool came from the filter menu.
    */
   public boolean fromEffectMenu;

   public void setFromEffectMenu(boolean fromEffectMenu) {
      this.fromEffectMenu = fromEffectMenu;
   }

   public void addEffect(String effectName) {
      // Null, empty and unrecognised names add nothing, and both one-key names map to the same id
      // 4001.
      if (!TextUtils.isEmpty(effectName)) {
         if (effectName.equals("AddingDecorationEffect")) {
            this.addDecorationEffect(true);
         } else if (effectName.equals("AddingBubbleEffect")) {
            this.addBubbleEffect(true);
         } else if (effectName.equals("MosaicEffect")) {
            this.addMosaicEffect(true);
         } else if (effectName.equals("CustomOneKeyFilter") || effectName.equals("OneKeyOriginalEffect")) {
            this.addOneKeyEffect(true);
         }

      }
   }

   public void addBubbleEffect(boolean added) {
      this.effectIds.add(1003);
   }

   public void addDecorationEffect(boolean added) {
      this.effectIds.add(1001);
   }

   public void addOneKeyEffect(boolean added) {
      this.effectIds.add(4001);
   }

   public void addMosaicEffect(boolean added) {
      this.effectIds.add(1005);
   }
}
