/*
 * Face model that supplies FaceModelBase with the face-texture shader pair from raw resources and
 * three named textures. The sampler names map to drawable ids in a static map shared by every
 * instance.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;

import com.zalratec.funface.idl.FFFaceModel72;

import java.util.HashMap;
import java.util.Map;

public class FaceTextureModel extends FaceModelBase {
	public static Map<String, Integer> textureIds = new HashMap<>();

	public FaceTextureModel(final Context context, final FFFaceModel72 model, final Bitmap bitmap) {
		super(context, model, bitmap);
	}

	@Override
	public String getVertexShader() {
		return GlUtils.readRawResource(context, ShaderSources.faceTextureVertex);
	}

	@Override
	public Map<String, Integer> getTextureMap() {
		// The map is filled only while it is empty, so every later call and every instance gets
		// the same three entries.
		if (textureIds.isEmpty()) {
			textureIds.put("cheekCBTexture", R.drawable.cheekCbTexture);
			textureIds.put("eyebrowOverTexture", R.drawable.eyebrowOverTexture);
			textureIds.put("tearOverTexture", R.drawable.tearOverTexture);
		}
		return textureIds;
	}

	@Override
	public String getFragmentShader() {
		return GlUtils.readRawResource(context, ShaderSources.faceTextureFragment);
	}
}
