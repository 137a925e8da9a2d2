/*
 * Adds static corner state to the crop settings and turns scale and rotate off. The corner points
 * and the selected index are static, so every instance shares them. Each constructor call replaces
 * the corners array with five fresh points, so the static checks read whichever editor was built
 * last, and those checks only look at the first four.
 */
package app.editor;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 此类负责处理图片四个角的编辑。提供角进行移动的控制。
 * 
 *
 */
public class ImageCornerEditor extends app.editor.layer.CropSettings {

	public static int currentIndex;
	public static Vec2[] corners;
	
	public ImageCornerEditor(ImageView ImageView, Bitmap bitmap,ScreenControl mControl) {
		super(ImageView, bitmap,mControl);
		corners=new Vec2[5];
		for(int i=0; i<corners.length; i++){
			corners[i]=new Vec2();
		}
		setScaleEnabled(false);
		setRotateEnabled(false);
	}

	public static int getCurrentIndex()
	{
		return currentIndex;
	}

	/**
	 * 寻找y最小的顶点的序号
	 */
	public static int findMinCornerIndex(){
		int minIndex=0;
		for(int i=1; i<4; i++){
			// Strict less-than keeps the lower index when two y values tie.
			if(corners[i].y<corners[minIndex].y)
				minIndex=i;
		}
		return minIndex;
	}

	public static float minSideLength()
	{
		float length1=Vec2.distance(corners[0],corners[1]);
		float length2=Vec2.distance(corners[1],corners[2]);
		return length1>length2?length2:length1;
	}
	/**
	 * 判断图片的四个角是否合适。
	 */
	public static boolean isQuadValid(){
		// The neighbour index (minIndex+1)%4 wraps corner 3 around to corner 0.
		int minIndex=findMinCornerIndex();
		//y最小的顶点与下一个顶点之差的x分量大于y分量时不合适
		Vec2 dist=Vec2.subtract(corners[minIndex], corners[(minIndex+1)%4]);
		if(dist.x>dist.y)
			return false;
		return true;
	}

	/**
	 * 图片是否够大
	 */
	public static boolean isLargeEnough(ScreenControl mControl){
		int[] rect=new int[4];
		mControl.fillImageRect(rect);
		int l=rect[2];
		int h=rect[3];
		// The smaller of rect[2] and rect[3] must be above 40.
		int e=l>h?h:l;
		if(e>40)
			return true;
		return false;
	}

	public static void setCurrentIndex(int index){
		currentIndex=index;
	}
	
	public void translateImage(float x, float y){
		// Resetting first drops any earlier scale or rotation, leaving a pure translation.
		imageMatrix.reset();
		imageMatrix.postTranslate(x, y);
		imageView.setImageMatrix(imageMatrix);
		imageView.invalidate();
	}
}
