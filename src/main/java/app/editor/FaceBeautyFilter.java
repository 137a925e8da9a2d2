/*
 * Draws a face-beauty pass over an external camera texture, driven once per frame by shouldDraw.
 * Each frame, updateFaceLandmarks scales ten landmark pairs from FaceInfo to 0..1 and turns them
 * into swapped-axis contour points, eye centres and radii, using a mirrored variant for
 * front-facing frames. When nothing moved more than FaceTrackManager.backScale, those values are
 * averaged with the previous frame; they are then stored and uploaded as uniforms. init must run
 * before drawing, because it creates textureBuffer and the uniform handles. Size changes queue
 * rotation and crop updates onto the draw thread through queueOnDraw.
 */
package app.editor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FaceBeautyFilter extends BaseFaceFilter
{
    private static final float DEFAULT_ENLARGE_EYE_RATIO = 0.6f;
    private static final float DEFAULT_SMOOTH_RATIO = 0.025f;
    private static final float DEFAULT_WHITE_RATIO = 1.1f;
    public float[] beautyParams = new float[] { 0.58f, 0.78999996f, 0.4f, 0.25f };
    /**
     * A full-screen quad in normalized device coordinates, given as four x,y corners. resetCrop
     * reads its width as v[4]-v[0] = 2 and its height as v[1]-v[5] = 2.
     */
    public float[] cubeVertices = new float[] { -1f, 1f, -1f, -1f, 1f, -1f, 1f, 1f };
    /**
     * Two smoothing terms, rebuilt every frame from the tracker confidence.
     */
    public float deltaArray[] = new float[2];
    public float eyeRadius = 0.22f;
    /**
     * Set to 1 when the last FaceInfo was non-null and to 0 otherwise; it is sent to the shader as
     * faceCount.
     */
    public int faceCount = 0;
    public int shouldBeauty = 1;
    /**
     * Holds two shader-space points per side as x,y,x,y. The left side comes from landmark offsets
     * 6 and 8, the right side from 18 and 16.
     */
    public float[] leftContourPoints = new float[4];
    public float[] rightContourPoints = new float[4];

    public float[] leftEyeCenter = new float[] { 0.35f, 0.4f };
    public float[] rightEyeCenter = new float[] { 0.65f, 0.4f };

    // 上一帧人脸信息，只有跟前一帧相差不大才认为人脸没有发生变化
    public float[] prevLeftContourPoints = new float[4];
    public float[] prevRightContourPoints = new float[4];
    public float[] prevLeftEyeCenter = new float[] { 0.35f, 0.4f };
    public float[] prevRightEyeCenter = new float[] { 0.65f, 0.4f };
    public float prevEyeRadius = 0.22f;

    public int paramsHandle;
    public float prevRadius = 0.2f;
    /**
     * radius is the gap in shader y between the first left and first right contour points, times
     * radiusScale. prevRadius holds the value saved after the last frame.
     */
    public float radius = 0.2f;
    public float aspectRatio = 1.5f;

    public int brightnessHandle;
    /**
     * Scaled output size written by adjustCrop and uploaded as singleStepOffset.
     */
    public float[] texelSize = new float[2];
    /**
     * Added to the x of every contour point, or subtracted from it on the mirrored path.
     */
    public float contourOffset = 0.05f;

    /**
     * Set by setFrameSize only when the edit orientation is exactly 90. On the mirrored path it
     * flips the landmark y values first.
     */
    public boolean rotated90 = false;

    /**
     * Scales the contour gap into radius, so a gap of 0.4 gives 0.16.
     */
    public float radiusScale = 0.4f;

    // 各种2D点位切记用float类型
    // 图像特征点的坐标
    public float[] landmarkPoint6, landmarkPoint8, landmarkPoint18, landmarkPoint16, landmarkPoint26, landmarkPoint34, landmarkPoint42,
    landmarkPoint60, landmarkPoint68, landmarkPoint76;

    public int singleStepOffsetHandle;
    public int textureTransformHandle;

    public FaceBeautyFilter()
    {
        // Each landmark array holds one x,y pair. Its number is the offset of that pair in
        // FaceInfo.landmarks.
        landmarkPoint6 = new float[2];
        landmarkPoint8 = new float[2];
        landmarkPoint18 = new float[2];
        landmarkPoint16 = new float[2];
        landmarkPoint26 = new float[2];
        landmarkPoint34 = new float[2];
        landmarkPoint42 = new float[2];
        landmarkPoint60 = new float[2];
        landmarkPoint68 = new float[2];
        landmarkPoint76 = new float[2];

    }

    /**
     * Crops the texture coordinates so the frame covers the view without stretching. It scales by
     * the larger view-to-output ratio and splits the overflow evenly. Example: output 720x960 in a
     * 1080x1920 view gives scale = max(1.5, 2.0) = 2 and a scaled size of 1440x1920, so cropX = (1
     * - 1080/1440)/2 = 0.125 and cropY = 0.
     */
    public void adjustCrop(int angle, float viewWidth, float viewHeight, boolean flipHorizontal,
            boolean flipVertical)
    {
        float[] coords = QuadCoords.getRotatedCoords(Rotation.fromInt(angle),
                this.frameInfo.frontFacing, flipHorizontal, flipVertical);
        float scale = Math.max(viewWidth / this.outputWidth,
                viewHeight / this.outputHeight);
        int scaledWidth = Math.round(this.outputWidth * scale);
        int scaledHeight = Math.round(this.outputHeight * scale);
        float cropX = (1.0F - 1.0F / (scaledWidth / viewWidth)) / 2.0F;
        float cropY = (1.0F - 1.0F / (scaledHeight / viewHeight)) / 2.0F;
        // Even entries take cropY and odd entries take cropX. A corner coordinate of 0 becomes the
        // margin and any other value becomes 1 minus it, so with cropX 0.125 the odd entries span
        // 0.125..0.875.
        float[] blurArray = new float[] { mirrorCoord(coords[0], cropY),
                mirrorCoord(coords[1], cropX), mirrorCoord(coords[2], cropY),
                mirrorCoord(coords[3], cropX), mirrorCoord(coords[4], cropY),
                mirrorCoord(coords[5], cropX), mirrorCoord(coords[6], cropY),
                mirrorCoord(coords[7], cropX) };

        // Rewrites the current textureBuffer in place instead of allocating a new one, then
        // rewinds it so the attribute pointer reads from the start.
        textureBuffer.clear();
        textureBuffer.put(blurArray).position(0);
        texelSize[0] = scaledWidth;
        texelSize[1] = scaledHeight;
    }

    /**
     * Maps the landmarks into shader coordinates for the back camera by swapping axes: shader x is
     * landmark y plus contourOffset, and shader y is 1 minus landmark x. For landmarkPoint6 =
     * (0.3, 0.5) with offset 0.05, the first left point becomes (0.55, 0.7).
     */
    public final void computeFaceGeometry()
    {
        leftContourPoints[1] = 1f - landmarkPoint6[0];
        leftContourPoints[0] = landmarkPoint6[1] + contourOffset;

        leftContourPoints[3] = 1f - landmarkPoint8[0];

        leftContourPoints[2] = landmarkPoint8[1] + contourOffset;

        rightContourPoints[1] = 1f - landmarkPoint18[0];
        rightContourPoints[0] = landmarkPoint18[1] + contourOffset;

        rightContourPoints[3] = 1f - landmarkPoint16[0];

        rightContourPoints[2] = landmarkPoint16[1] + contourOffset;

        leftEyeCenter[1] = 1f - landmarkPoint42[0];
        leftEyeCenter[0] = landmarkPoint42[1] + 0.01f;

        rightEyeCenter[1] = 1f - landmarkPoint76[0];
        rightEyeCenter[0] = landmarkPoint76[1] + 0.01f;

        // Takes 0.7 times the wider of two horizontal spans, 60 to 68 and 26 to 34. Spans of 0.1
        // and 0.12 give 0.084.
        eyeRadius = 0.7f * Math.max(Math.abs(landmarkPoint60[0] - landmarkPoint68[0]), Math.abs(
                landmarkPoint26[0] - landmarkPoint34[0]));

        // With the left point from landmark x 0.3 and the right from 0.7, this is (0.7 - 0.3) *
        // 0.4 = 0.16.
        radius = (leftContourPoints[1] - rightContourPoints[1]) * radiusScale;
    }

    /**
     * Same mapping for front-facing frames, but shader x becomes 1 - y - offset. When rotated90 is
     * set, the y values of the six points read here are first flipped in place.
     * updateFaceLandmarks refills them before each call, so the flip never stacks. Points 26, 34,
     * 60 and 68 are not flipped because only their x is read.
     */
    public final void computeFaceGeometryMirrored()
    {
        if (rotated90)
        {
            landmarkPoint6[1] = 1f - landmarkPoint6[1];
            landmarkPoint8[1] = 1f - landmarkPoint8[1];

            landmarkPoint18[1] = 1f - landmarkPoint18[1];
            landmarkPoint16[1] = 1f - landmarkPoint16[1];

            landmarkPoint42[1] = 1f - landmarkPoint42[1];
            landmarkPoint76[1] = 1f - landmarkPoint76[1];
        }
        leftContourPoints[1] = 1f - landmarkPoint6[0];
        // For landmark y 0.5 and offset 0.05, shader x is 1 - 0.5 - 0.05 = 0.45.
        leftContourPoints[0] = 1f - landmarkPoint6[1] - contourOffset;

        leftContourPoints[3] = 1f - landmarkPoint8[0];

        leftContourPoints[2] = 1f - landmarkPoint8[1] - contourOffset;

        rightContourPoints[1] = 1f - landmarkPoint18[0];
        rightContourPoints[0] = 1f - landmarkPoint18[1] - contourOffset;

        rightContourPoints[3] = 1f - landmarkPoint16[0];

        rightContourPoints[2] = 1f - landmarkPoint16[1] - contourOffset;

        leftEyeCenter[1] = 1f - landmarkPoint42[0];
        leftEyeCenter[0] = 1f - landmarkPoint42[1] - 0.01f;

        rightEyeCenter[1] = 1f - landmarkPoint76[0];
        rightEyeCenter[0] = 1f - landmarkPoint76[1] - 0.01f;

        eyeRadius = 0.7f * Math.max(Math.abs(landmarkPoint60[0] - landmarkPoint68[0]), Math.abs(
                landmarkPoint26[0] - landmarkPoint34[0]));

        radius = (leftContourPoints[1] - rightContourPoints[1]) * radiusScale;
    }

    /**
     * Returns false as soon as any compared value moved more than backScale since the stored
     * frame; a change exactly equal to the threshold still counts as stable. Only the eye y
     * values, the first contour point of each side, the eye radius and the face radius are
     * compared. The second contour points and the eye x values are not checked.
     */
    public final boolean isFaceStable()
    {
        // left-eye
        float diff = Math.abs(leftEyeCenter[1] - prevLeftEyeCenter[1]);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        // right-eye
        diff = Math.abs(rightEyeCenter[1] - prevRightEyeCenter[1]);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        // left
        diff = Math.abs(leftContourPoints[0] - prevLeftContourPoints[0]);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        // right
        diff = Math.abs(rightContourPoints[0] - prevRightContourPoints[0]);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        // left - corp
        diff = Math.abs(leftContourPoints[1] - prevLeftContourPoints[1]);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        diff = Math.abs(rightContourPoints[1] - prevRightContourPoints[1]);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        // left-eye-radius
        diff = Math.abs(eyeRadius - prevEyeRadius);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        // face-radius
        diff = Math.abs(radius - prevRadius);
        if (diff > FaceTrackManager.backScale)
        {
            return false;
        }

        return true;
    }

    /**
     * The first argument is used only as zero or non-zero. mirrorCoord(0, 0.1) returns 0.1, and
     * mirrorCoord(1, 0.1) returns 0.9.
     */
    public final float mirrorCoord(float coord_y, float coord_x)
    {
        if (coord_y != 0.0F)
        {
            return 1.0F - coord_x;
        }
        return coord_x;
    }

    /**
     * Runs after any blending, so the next frame compares against, and averages with, the values
     * actually sent to the shader.
     */
    public final void savePreviousState()
    {
        prevLeftContourPoints[0] = leftContourPoints[0];
        prevLeftContourPoints[1] = leftContourPoints[1];
        prevLeftContourPoints[2] = leftContourPoints[2];
        prevLeftContourPoints[3] = leftContourPoints[3];

        prevRightContourPoints[0] = rightContourPoints[0];
        prevRightContourPoints[1] = rightContourPoints[1];
        prevRightContourPoints[2] = rightContourPoints[2];
        prevRightContourPoints[3] = rightContourPoints[3];

        prevLeftEyeCenter[0] = leftEyeCenter[0];
        prevLeftEyeCenter[1] = leftEyeCenter[1];

        prevRightEyeCenter[0] = rightEyeCenter[0];
        prevRightEyeCenter[1] = rightEyeCenter[1];

        prevEyeRadius = eyeRadius;
        prevRadius = radius;
    }

    /**
     * Divides each landmark's first value by the tracker's scaledHeight and the following one by
     * scaledWidth. For example, landmarks[6] = 240 with a scaled height of 480 gives
     * landmarkPoint6[0] = 0.5. Order matters after that: geometry, then the stability test against
     * stored values, then the optional average, then saving and upload.
     */
    public final void updateFaceLandmarks(FaceInfo face)
    {
        if (face != null)
        {
            float height = 1.0F / FaceTrackManager.getInstance().getScaledHeight();
            float width = 1.0F / FaceTrackManager.getInstance().getScaledWidth();

            landmarkPoint6[0] = face.landmarks[6] * height;
            landmarkPoint6[1] = face.landmarks[7] * width;

            landmarkPoint8[0] = face.landmarks[8] * height;
            landmarkPoint8[1] = face.landmarks[9] * width;

            landmarkPoint18[0] = face.landmarks[18] * height;
            landmarkPoint18[1] = face.landmarks[19] * width;

            landmarkPoint16[0] = face.landmarks[16] * height;
            landmarkPoint16[1] = face.landmarks[17] * width;

            landmarkPoint26[0] = face.landmarks[26] * height;
            landmarkPoint26[1] = face.landmarks[27] * width;

            landmarkPoint34[0] = face.landmarks[34] * height;
            landmarkPoint34[1] = face.landmarks[35] * width;

            landmarkPoint42[0] = face.landmarks[42] * height;
            landmarkPoint42[1] = face.landmarks[43] * width;

            landmarkPoint60[0] = face.landmarks[60] * height;
            landmarkPoint60[1] = face.landmarks[61] * width;

            landmarkPoint68[0] = face.landmarks[68] * height;
            landmarkPoint68[1] = face.landmarks[69] * width;

            landmarkPoint76[0] = face.landmarks[76] * height;
            landmarkPoint76[1] = face.landmarks[77] * width;

            faceCount = 1;
        }
        else
        {
            // With no face, every point is zeroed and faceCount is 0. Geometry, smoothing and
            // upload still run, so the shader always receives a full set of uniforms.
            landmarkPoint6[0] = 0.0F;
            landmarkPoint6[1] = 0.0F;

            landmarkPoint8[0] = 0.0F;
            landmarkPoint8[1] = 0.0F;

            landmarkPoint18[0] = 0.0F;
            landmarkPoint18[1] = 0.0F;

            landmarkPoint16[0] = 0.0F;
            landmarkPoint16[1] = 0.0F;

            landmarkPoint26[0] = 0.0F;
            landmarkPoint26[1] = 0.0F;

            landmarkPoint34[0] = 0.0F;
            landmarkPoint34[1] = 0.0F;

            landmarkPoint42[0] = 0.0F;
            landmarkPoint42[1] = 0.0F;

            landmarkPoint60[0] = 0.0F;
            landmarkPoint60[1] = 0.0F;

            landmarkPoint68[0] = 0.0F;
            landmarkPoint68[1] = 0.0F;

            landmarkPoint76[0] = 0.0F;
            landmarkPoint76[1] = 0.0F;

            faceCount = 0;
        }

        // A missing frameInfo falls back to the back-camera mapping.
        if ((frameInfo != null) && (frameInfo.frontFacing))
        {
            computeFaceGeometryMirrored();
        }
        else
        {
            computeFaceGeometry();
        }

        // Averaging happens only when nothing jumped, so a real movement shows at once instead of
        // being halved.
        if (isFaceStable())
        {
            blendWithPrevious();
        }

        savePreviousState();

        // eyeRadius is sent doubled, and eyeScaleRatio is 0.6 times the tracker confidence; a
        // confidence of 0.5 gives 0.3.
        int shaderProgram = program.getProgramId();
        float lambdaRatio = FaceTrackManager.getInstance().getConfidence();
        GlUtils.setUniformFloat(shaderProgram, "aspectRatio", aspectRatio);
        GlUtils.setUniformFloat(shaderProgram, "radius", radius);
        GlUtils.setUniformFloat(shaderProgram, "eyeRadius", 2 * eyeRadius);

        GlUtils.setUniformFloat(shaderProgram, "eyeScaleRatio", DEFAULT_ENLARGE_EYE_RATIO * lambdaRatio); 

        GlUtils.setUniformInt(shaderProgram, "arraySize", 2);
        GlUtils.setUniformFloatArray(shaderProgram, "leftContourPoints", leftContourPoints);
        GlUtils.setUniformFloatArray(shaderProgram, "rightContourPoints", rightContourPoints);
        GlUtils.setUniformVec2(shaderProgram, "leftEyeCenterPosition", leftEyeCenter);
        GlUtils.setUniformVec2(shaderProgram, "rightEyeCenterPosition", rightEyeCenter);
        GlUtils.setUniformInt(shaderProgram, "faceCount", faceCount);
        GlUtils.setUniformInt(shaderProgram, "shouldBeauty", shouldBeauty);

        // With confidence 1 the terms are 0.9 * 0.025 = 0.0225 and 1.1 * 0.025 = 0.0275.
        // Confidence 0 sends zeros.
        deltaArray[0] = 0.9f * lambdaRatio * DEFAULT_SMOOTH_RATIO;
        deltaArray[1] = lambdaRatio * DEFAULT_WHITE_RATIO * DEFAULT_SMOOTH_RATIO;
        GlUtils.setUniformFloatArray(shaderProgram, "deltaArray", deltaArray);
    }

    /**
     * Replaces each current value with the mean of itself and the stored previous value; for
     * example, 0.40 and 0.44 become 0.42. The arrays are halved first, then half of the previous
     * value is added.
     */
    public final void blendWithPrevious()
    {
        leftContourPoints[0] *= 0.5F;
        leftContourPoints[1] *= 0.5F;
        leftContourPoints[2] *= 0.5F;
        leftContourPoints[3] *= 0.5F;

        rightContourPoints[0] *= 0.5F;
        rightContourPoints[1] *= 0.5F;
        rightContourPoints[2] *= 0.5F;
        rightContourPoints[3] *= 0.5F;

        leftEyeCenter[0] *= 0.5F;
        leftEyeCenter[1] *= 0.5F;
        rightEyeCenter[0] *= 0.5F;
        rightEyeCenter[1] *= 0.5F;

        // Add weighted previous values
        leftContourPoints[0] += 0.5F * prevLeftContourPoints[0];
        leftContourPoints[1] += 0.5F * prevLeftContourPoints[1];
        leftContourPoints[2] += 0.5F * prevLeftContourPoints[2];
        leftContourPoints[3] += 0.5F * prevLeftContourPoints[3];

        rightContourPoints[0] += 0.5F * prevRightContourPoints[0];
        rightContourPoints[1] += 0.5F * prevRightContourPoints[1];
        rightContourPoints[2] += 0.5F * prevRightContourPoints[2];
        rightContourPoints[3] += 0.5F * prevRightContourPoints[3];

        leftEyeCenter[0] += 0.5F * prevLeftEyeCenter[0];
        leftEyeCenter[1] += 0.5F * prevLeftEyeCenter[1];

        rightEyeCenter[0] += 0.5F * prevRightEyeCenter[0];
        rightEyeCenter[1] += 0.5F * prevRightEyeCenter[1];

        eyeRadius = (0.5f * prevEyeRadius + 0.5f * eyeRadius);
        radius = (0.5f * prevRadius + 0.5f * radius);
    }

    @Override
    public void afterDraw()
    {
        super.afterDraw();
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean shouldDraw(int textureId, float[] transformMatrix, float[] xform,
            FaceInfo faceInfo)
    {
        // Runs before any binding here; its return value is ignored.
        super.shouldDraw(textureId, transformMatrix, xform, faceInfo);

        // Bind the external texture and its coordinates
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Reads whatever textureBuffer holds now, which setRotation may have replaced and
        // adjustCrop rewritten.
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

        updateFaceLandmarks(faceInfo);

        GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, transformMatrix, 0);
        GLES20.glUniform2fv(singleStepOffsetHandle, 1, texelSize, 0);
        GLES20.glUniform4fv(paramsHandle, 1, beautyParams, 0);

        GLES20.glUniform1f(brightnessHandle, 0.0f);
        return true;

    }

    @Override
    public String getFragmentShader()
    {
        return RawResourceReader.readRawResource(ShaderSources.beautyFragment);
    }

    @Override
    public String getVertexShader()
    {
        return RawResourceReader.readRawResource(ShaderSources.beautyVertex);
    }

    public float[] getVertices()
    {
        return cubeVertices;
    }

    @Override
    public void init()
    {
        super.init();
        // A direct, native-order buffer at four bytes per float, as glVertexAttribPointer needs.
        textureBuffer = ByteBuffer.allocateDirect(QuadCoords.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        textureBuffer.put(QuadCoords.TEXTURE_COORDS);
        textureBuffer.position(0);

        textureTransformHandle = program.getUniformLocation("textureTransform");
        singleStepOffsetHandle = program.getUniformLocation("singleStepOffset");
        brightnessHandle = program.getUniformLocation("brightness");
        paramsHandle = program.getUniformLocation("params");

        // This replaces the buffer filled just above with rotated coordinates in a new buffer.
        setRotation(Rotation.ROTATION_180, false, false, false);
    }

    @Override
    public void release()
    {
        super.release();
    }

    /**
     * Computes the view size on the calling thread and queues adjustCrop for the draw thread; the
     * queued step does nothing until frameInfo exists. With the default quad the extent is 2, so a
     * surface width of 1080 gives 1080 / 2 * 2 = 1080.
     */
    public void resetCrop()
    {
        final float[] v = getVertices();
        final float viewWidth = surfaceWidth / 2 * (v[4] - v[0]);
        final float viewHeight = surfaceHeight / 2 * (v[1] - v[5]);
        queueOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                if (frameInfo == null) return;
                adjustCrop(frameInfo.orientation, viewWidth, viewHeight, true, true);
            }
        });
    }

    @Override
    public void setFrameSize(int width, int height, EditSettings editSettings)
    {
        super.setFrameSize(width, height, editSettings);

        // Queues a rotation reset in which mirror and horizontal flip are both true only for the
        // back camera. resetCrop then queues its crop update after it.
        queueOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                boolean mirror = (frameInfo.frontFacing);
                setRotation(Rotation.ROTATION_180, !mirror, !mirror, false);
            }
        });

        resetCrop();

        // The saved beauty switch is applied only while FPS calculation is off. Since that
        // preference defaults to true, by default it is not applied here.
        if (!PrefsManager.getInstance().getShouldCalFps())
        {
            setShouldBeauty(PrefsManager.getInstance().getShouldBeauty());
        }

        // Only an orientation of exactly 90 sets rotated90; every other value clears it.
        if (editSettings.orientation == 90)
        {
            rotated90 = true;
        }
        else
        {
            rotated90 = false;
        }
    }

    @Override
    public void setViewSize(int width, int height)
    {
        super.setViewSize(width, height);
        resetCrop();
        // Queued after resetCrop's step. It copies cubeVertices into fresh direct memory and
        // leaves texture unit 1 active.
        queueOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                vertexBuffer = ByteBuffer.allocateDirect(cubeVertices.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(cubeVertices);
                vertexBuffer.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            }
        });
    }

    public void setRotation(Rotation rotation, boolean mirror, boolean flipHorizontal,
            boolean flipVertical)
    {
        float[] rotate = QuadCoords.getRotatedCoords(rotation, mirror, flipHorizontal,
                flipVertical);
        // 4 << 3 = 32 bytes, eight floats for four x,y corners. flip then sets the limit to the
        // floats written and rewinds to 0, and the new buffer replaces textureBuffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(4 << 3)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(rotate);
        buffer.flip();
        textureBuffer = buffer;
    }

    public void setShouldBeauty(boolean shouldBeauty)
    {
        this.shouldBeauty = (shouldBeauty ? 1 : 0);
    }

}
