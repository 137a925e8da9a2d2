/*
 * Applies a tone curve in a lightness and colour-axis space instead of RGB: pixels are converted
 * in place, the curve file's three channel tables are run over the converted values, and the
 * conversion is reversed before writing back to srcBmp, so the red, green and blue tables act on
 * L, a and b.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;
import cn.garrilix.lib.filters.OneKeyFilter;

/** @exclude */
//糖水片
public class TangShuiPian extends OneKeyFilter {
	/**
	 * Fixed-point forward conversion that keeps alpha and packs L into the red byte, a into green
	 * and b into blue. The L weights sum to 65536, so >>16 keeps L in 0..255; the a and b products
	 * stay inside int range and land in 0..255 after +128. For white (255,255,255), L is 255, the
	 * a sum is -255 and scales to -1, giving 127, and the b sum is 0, giving 128.
	 */
	private void RGB2Lab(int[] src, int width, int height) {
		int color[] = new int[3];
		int lab[] = new int[3];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = i * width + j;
				int A = (src[index] >> 24) & 0xff;
				color[0] = (src[index] >> 16) & 0xff;
				color[1] = (src[index] >> 8) & 0xff;
				color[2] = src[index] & 0xff;

				lab[0] = (13933 * color[0] + 46871 * color[1] + 4732 * color[2]) >> 16;
				lab[1] = (14503 * color[0] - 22218 * color[1] + 7714 * color[2]);

				lab[1] = ((lab[1]) * 377) >> 24;
				lab[1] += 128;

				lab[2] = (12773 * color[0] + 39695 * color[1] - 52468 * color[2]);
				lab[2] = ((lab[2]) * 160) >> 24;
				lab[2] += 128;
				src[index] = (A << 24) | (lab[0] << 16) | (lab[1] << 8)
						| (lab[2]);
			}
		}
	}

	/**
	 * Reverses RGB2Lab and clamps each channel to 0..255; integer rounding makes the round trip
	 * inexact, e.g. white comes back as 252,255,254.
	 */
	private void Lab2RGB(int[] src, int width, int height) {
		int color[] = new int[3];
		int lab[] = new int[3];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = i * width + j;
				int A = (src[index] >> 24) & 0xff;
				lab[0] = (src[index] >> 16) & 0xff;
				lab[1] = (src[index] >> 8) & 0xff;
				lab[2] = src[index] & 0xff;

				int l = lab[0];
				int a = (lab[1] - 128) * 174;
				int b = (lab[2] - 128) * 410;

				color[0] = (a * 100922 + b * 17790) >> 23;
				color[0] += l;

				color[1] = l - ((a * 30176 + b * 1481) >> 23);

				color[2] = (a * 1740 - b * 37719) >> 23;
				color[2] += l;

				if (color[0] < 0)
					color[0] = 0;
				else if (color[0] > 255)
					color[0] = 255;
				if (color[1] < 0)
					color[1] = 0;
				else if (color[1] > 255)
					color[1] = 255;
				if (color[2] < 0)
					color[2] = 0;
				else if (color[2] > 255)
					color[2] = 255;

				src[index] = (A << 24) | (color[0] << 16) | (color[1] << 8)
						| (color[2]);
			}
		}
	}

	@Override
	public Bitmap apply(Context context, Bitmap srcBmp) {
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();

		int[] pixels = new int[width * height];
		srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);
		RGB2Lab(pixels, width, height);
		Curve tangshuipian = new Curve(context, "curves/tang_shui_pian.dat");
		CMTProcessor.curveEffect(pixels, tangshuipian.getCurveRed(), tangshuipian.getCurveGreen(),
				tangshuipian.getCurveBlue(), width, height);
		Lab2RGB(pixels, width, height);
		srcBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return srcBmp;
	}
}
