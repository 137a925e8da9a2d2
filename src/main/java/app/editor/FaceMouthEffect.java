/*
 * Supplies FaceModelBase with the mouth vertex and fragment shader sources, read from raw
 * resources, and a map of two named drawable textures.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalratec.funface.idl.FFFaceModelBase;

import java.util.HashMap;
import java.util.Map;

public class FaceMouthEffect extends FaceModelBase {
	/**
	 * Static and filled on the first getTextureMap call, so every instance returns the same map
	 * object.
	 */
	public static Map<String, Integer> textureMap = new HashMap<String, Integer>();

	public FaceMouthEffect(Context context, FFFaceModelBase face,
			Bitmap bitmap) {
		super(context, face, bitmap);
	}

	@Override
	public String getVertexShader() {
		return GlUtils.readRawResource(context,
				ShaderSources.mouthVertex);
	}

	@Override
	public Map<String, Integer> getTextureMap() {
		if (textureMap.isEmpty()) {
			textureMap.put("mouthOverTexture", R.drawable.mouthOverTexture);
			textureMap.put("mouthCBTexture", R.drawable.mouthCbTexture);
		}
		return textureMap;
	}

	@Override
	public String getFragmentShader() {
		return GlUtils.readRawResource(context,
				ShaderSources.mouthFragment);
	}

}
