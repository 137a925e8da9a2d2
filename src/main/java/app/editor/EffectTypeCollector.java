/*
 * Turns an effect class name into a numeric effect id and appends it to effectIds. Repeated
 * effects add repeated entries, and empty or unknown names add nothing.
 */
package app.editor;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 统计使用了的功能ID
 */
public class EffectTypeCollector {

    public ArrayList<Integer> effectIds = new ArrayList<>();

    public EffectTypeCollector() {
    }

    public void addEffect(String className) {
        //贴纸
        if(TextUtils.isEmpty(className)) {
            return;
        }
        // Matching uses equals, so names must match exactly, including case.
        if(className.equals("AddingDecorationEffect")) {
            addDecorationEffect(true);
        // 添加标注
        } else if(className.equals("AddingBubbleEffect")) {
            addBubbleEffect(true);
        // 马赛克
        } else if(className.equals("MosaicEffect")) {
            addMosaicEffect(true);
        // 亮调
        }else if(className.equals("CustomOneKeyFilter") || className.equals("OneKeyOriginalEffect")) {
            addFilterEffect(true);
        }
    }

    public void addMosaicEffect(boolean hasEdited) {
        effectIds.add(1005);
    }

    public void addBubbleEffect(boolean hasEdited) {
        effectIds.add(1003);
    }

    public void addDecorationEffect(boolean hasEdited) {
        effectIds.add(1001);
    }

    public void addFilterEffect(boolean hasEdited) {
        effectIds.add(4001);
    }
}
