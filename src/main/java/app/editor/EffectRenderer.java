/*
 * Declares the lifecycle an editor effect implements: it is prepared with the image source and
 * screen scale, answers isActive and isReady, draws and takes touches on its own overlay view,
 * produces the merged bitmap, and is finally released.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public interface EffectRenderer {
	// 选中一个特效面板后，进行相应的初始化
	void prepareMaterial(Context context, ImageSource imageSession, Vec2 params, float screenScale, int secenType);

	boolean isActive();

	boolean isReady();
	
	// 生成融合特效后的图片
	Bitmap renderBitmap(Context context, Bitmap srcBitmap);
	
	// 绘制当前特效覆盖
	void drawOverlay(Canvas canvas, Bitmap backImage, Rect bitmapToScreen, Rect screenRegion, AntiAliasPaint3 imageCanvas, float screenScale);

	// 处理当前特效覆盖的Touch事件
	boolean handleTouch(LayerData event, int currentX, int currentY, int groundImageIndex);

	// 创建当前特效对应的层
	BorderImageView createOverlay(Context context);

	// 退出当前特效处理
	void release();
	
}
