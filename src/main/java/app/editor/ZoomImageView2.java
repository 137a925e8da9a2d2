/*
 * Adds zoom, pan and optional rotation to an image layer, keeps the host's accessory layers in
 * step, and can show a small page overview in a corner. Each zoom method reads the current image
 * matrix and refuses a scale step that would take the image outside minScale–maxScale of the
 * bounds. It then builds a scale-then-translate step, applies it, and hands the same change to the
 * accessories, either through the overridden concat or by post-concatenating it onto each
 * accessory's matrix. reset fits the image inside maxWidth×maxHeight and creates the gesture
 * detector. updateOverview reruns after zoomTo, refreshMatrix, setBitmap, setCurrentItem and
 * reset.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import app.imagelayer.ImageLayer;

public class ZoomImageView2 extends ImageLayer implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * Created in reset, so it is null until a reset succeeds.
	 */
	public GestureDetector gestureDetector = null;
	/**
	 * Corner preview of currentItem's bitmap; setCurrentItem sets both, and clearOverview clears
	 * them together.
	 */
	public ImageLayer overview = null;
	public ImageSource currentItem;
	/**
	 * Limits on the displayed size relative to the bounds: the image may shrink to a third of
	 * maxWidth/maxHeight and grow to ten times them.
	 */
	public float maxScale = 10f;
	public float minScale = 1f/3f;

	public ZoomImageView2(ImageView acontrol, Bitmap abitmap, ImageEditor ahost){
		super(acontrol, abitmap, ahost);
	}

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The overview's placement depends on this layer's bitmap size, so it is laid out again
        // for the new bitmap.
        super.setBitmap(bitmap);
        updateOverview();
    }

	/**
	 * Takes the inverse of the matrix before clampMatrix runs; inverse followed by the clamped
	 * matrix is the change the clamp made, and that same change goes to the accessories. If the
	 * matrix cannot be inverted, inverse stays the identity.
	 */
	public void pushMatrix() {
		Matrix mat = new Matrix(matrix);
        Matrix inverse = new Matrix();
        mat.invert(inverse);

        clampMatrix();

        Matrix childMat = new Matrix(inverse);
		childMat.postConcat(this.matrix);
		host.transformAccessories(childMat);
	}

	/**
	 * Zooms about the image centre, mapped through the current image matrix, then pans. The
	 * combined step goes through concat, which also pushes it to the accessories.
	 */
	public void scaleAndTranslate(float tx, float ty, float scale, Boolean clamp, FloatPoint pivot, FloatPoint touchDelta) {
		Matrix transMat = new Matrix();
		Matrix scaleMat = new Matrix();


        this.matrix = this.imageView.getImageMatrix();
        // A copy of the current matrix, used to map the image centre into view coordinates.
        Matrix inverse = new Matrix(this.matrix);

        //if host layer is scalable, create revised scale transformation
        if(this.scalable) {
            //calc current scale of host layer
             float[] tmpMatVals = new float[9];
            this.matrix.getValues(tmpMatVals);
            // currentScale = sqrt(MSCALE_X² + MSKEW_X²); with no rotation or skew this is the
            // plain x scale.
            float xscale = tmpMatVals[Matrix.MSCALE_X];
            float yscale = tmpMatVals[Matrix.MSKEW_X];
            double currentScale = Math.sqrt(xscale*xscale + yscale* yscale);

            float proposedScale = (float) (currentScale*scale);

            // A step that would leave the allowed range is dropped rather than cut to the limit:
            // scale becomes 1 and only the pan applies. Example: image 1000 wide, maxWidth 800,
            // currentScale 0.5, step 0.5 gives 250 px < 800/3 ≈ 266.7, so there is no zoom.
            if (!isScaleAboveMin(proposedScale) || !isScaleBelowMax(proposedScale)) {
                scale = 1.0f;
            }

            FloatPoint fp = new FloatPoint();
            fp.set(this.imageWidth/2, this.imageHeight/2);
            fp = fp.transform(inverse);

            scaleMat.postScale(scale, scale, fp.x, fp.y);
        }

        //if host layer is translatable, create revised translation transformation
        if(this.translatable) {
            transMat.postTranslate(tx, ty);
        }

		// scaleMat is reused as childMat, so the pan is applied after the zoom, in view
		// coordinates.
		Matrix childMat = scaleMat;
		childMat.postConcat(transMat);
		//apply matrices to host image layer
		concat(childMat);
	}

	//Zooms children around a reference point; with the eraser enabled the accessories are scaled back by the inverse amount
    public void zoomChildrenAnimated(float tx, float ty, float scale, Boolean clamp, FloatPoint pivot, FloatPoint touchDelta, FloatPoint refPoint) {
        Matrix transMat = new Matrix();
        Matrix scaleMat = new Matrix();


        this.matrix = this.imageView.getImageMatrix();
        Matrix inverse = new Matrix(this.matrix);

        //if host layer is scalable, create revised scale transformation
        if(this.scalable) {
            //calc current scale of host layer
            float[] tmpMatVals = new float[9];
            this.matrix.getValues(tmpMatVals);
            float xscale = tmpMatVals[Matrix.MSCALE_X];
            float yscale = tmpMatVals[Matrix.MSKEW_X];
            double currentScale = Math.sqrt(xscale*xscale + yscale* yscale);

            float proposedScale = (float) (currentScale*scale);

            if (!isScaleAboveMin(proposedScale) || !isScaleBelowMax(proposedScale)) {
                scale = 1.f;
            }

            FloatPoint fp = new FloatPoint();
            fp.set(this.imageWidth/2, this.imageHeight/2);
            fp = fp.transform(inverse);

            // A given refPoint replaces the mapped image centre as the zoom pivot.
            if(refPoint == null) {
                scaleMat.postScale(scale, scale, fp.x, fp.y);
            }
            else{
                scaleMat.postScale(scale, scale, refPoint.x, refPoint.y);
            }
        }

        //if host layer is translatable, create revised translation transformation
        if(this.translatable) {
            transMat.postTranslate(tx, ty);
        }

        Matrix childMat = scaleMat;
        childMat.postConcat(transMat);

        //apply matrices to host image layer
        applyMatrix(childMat, false);

        // applyMatrix(…, false) above skipped transformAccessories, so this loop applies the step
        // to each accessory itself by post-concatenating it onto that accessory's matrix.
        for (ImageLayer layer : host.getAccessories()) {
            Matrix accChildMat = layer.getMatrix();
            accChildMat.postConcat(childMat);
            layer.setMatrix(accChildMat);

            // With the eraser on, each accessory is then passed 1/scale through transformBy; a
            // refused step leaves scale at 1, so that call passes 1.
            if(host.isEraserEnabled()) {
                layer.transformBy(0.f, 0.f, 1.f/scale, false, pivot, touchDelta);
            }
        }
    }

	//Zooms children around a reference point by an average amount of zoom
	public void zoomChildrenScaled(float tx, float ty, float scale, Boolean clamp, FloatPoint pivot, FloatPoint touchDelta, FloatPoint refPoint) {
		Matrix transMat = new Matrix();
		Matrix scaleMat = new Matrix();


        this.matrix = this.imageView.getImageMatrix();
        Matrix inverse = new Matrix(this.matrix);

        //if host layer is scalable, create revised scale transformation
        if(this.scalable) {
            //calc current scale of host layer
             float[] tmpMatVals = new float[9];
            this.matrix.getValues(tmpMatVals);
            float xscale = tmpMatVals[Matrix.MSCALE_X];
            float yscale = tmpMatVals[Matrix.MSKEW_X];
            double currentScale = Math.sqrt(xscale*xscale + yscale* yscale);

            float proposedScale = (float) (currentScale*scale);

            if (!isScaleAboveMin(proposedScale) || !isScaleBelowMax(proposedScale)) {
                scale = 1.f;
            }

            FloatPoint fp = new FloatPoint();
            fp.set(this.imageWidth/2, this.imageHeight/2);
            fp = fp.transform(inverse);

            if(refPoint == null) {
                scaleMat.postScale(scale, scale, fp.x, fp.y);
            }
            else{
                scaleMat.postScale(scale, scale, refPoint.x, refPoint.y);
            }
        }

        //if host layer is translatable, create revised translation transformation
        if(this.translatable) {
            transMat.postTranslate(tx, ty);
        }

		Matrix childMat = scaleMat;
		childMat.postConcat(transMat);

		//apply matrices to host image layer
		applyMatrix(childMat, false);

        // Example: scale 2 gives ((2−1)/2+1)/2 = 0.75, and 2 × 0.75 = 1.5, halfway between 1 and
        // 2. A refused step has scale 1, which gives roundScale 1.
        float roundScale = ((scale - 1.f) / 2.f + 1.f) / scale;
		for (ImageLayer layer : host.getAccessories()) {
			Matrix accChildMat = layer.getMatrix();
			accChildMat.postConcat(childMat);
			layer.setMatrix(accChildMat);
            layer.transformBy(0.f, 0.f, roundScale, false, pivot, touchDelta);
		}
	}

	/**
	 * The same steps as pushMatrix: clamp, then push the change the clamp made to the accessories.
	 */
	public void syncMatrix() {
        Matrix mat = new Matrix(matrix);
        Matrix inverse = new Matrix();
        mat.invert(inverse);

        clampMatrix();

        Matrix childMat = new Matrix(inverse);
        childMat.postConcat(this.matrix);
        host.transformAccessories(childMat);
	}

	//Zooms children around a reference point
	public void zoomChildren(float tx, float ty, float scale, Boolean clamp, FloatPoint pivot, FloatPoint touchDelta, FloatPoint refPoint) {
		Matrix transMat = new Matrix();
		Matrix scaleMat = new Matrix();


        this.matrix = this.imageView.getImageMatrix();
        Matrix inverse = new Matrix(this.matrix);

        //if host layer is scalable, create revised scale transformation
        if(this.scalable) {
            //calc current scale of host layer
             float[] tmpMatVals = new float[9];
            this.matrix.getValues(tmpMatVals);
            float xscale = tmpMatVals[Matrix.MSCALE_X];
            float yscale = tmpMatVals[Matrix.MSKEW_X];
            double currentScale = Math.sqrt(xscale*xscale + yscale* yscale);

            float proposedScale = (float) (currentScale*scale);

            if (!isScaleAboveMin(proposedScale) || !isScaleBelowMax(proposedScale)) {
                scale = 1.f;
            }

            FloatPoint fp = new FloatPoint();
            fp.set(this.imageWidth/2, this.imageHeight/2);
            fp = fp.transform(inverse);

            if(refPoint == null) {
                scaleMat.postScale(scale, scale, fp.x, fp.y);
            }
            else{
                scaleMat.postScale(scale, scale, refPoint.x, refPoint.y);
            }
        }

        //if host layer is translatable, create revised translation transformation
        if(this.translatable) {
            transMat.postTranslate(tx, ty);
        }

		Matrix childMat = scaleMat;
		childMat.postConcat(transMat);

		//apply matrices to host image layer
		applyMatrix(childMat, false);

		for (ImageLayer layer : host.getAccessories()) {
			Matrix accChildMat = layer.getMatrix();
			accChildMat.postConcat(childMat);
			layer.setMatrix(accChildMat);
		}
	}


    //test if host layer stays at or above the minimum size
    public boolean isScaleAboveMin(float proposedScale) {
        // Compares the size the image would have at proposedScale with minScale times the bounds;
        // if either axis is too small, the check fails.
        float outerX = imageWidth * proposedScale;
        float outerY = imageHeight * proposedScale;
        if (outerX < maxWidth*minScale || outerY < maxHeight*minScale) {
           return false;
        }
        return true;
    }

    /**
     * The mirror of isScaleAboveMin against maxScale; if either axis is too large, the check
     * fails. A size exactly at a limit passes both checks.
     */
    public boolean isScaleBelowMax(float proposedScale) {
        float outerX = imageWidth * proposedScale;
        float outerY = imageHeight * proposedScale;
        if (outerX > maxWidth*maxScale || outerY > maxHeight*maxScale) {
            return false;
        }
        return true;
    }

    /**
     * super.concat applies mat to this layer; with syncAcc true, the same mat also goes to the
     * host's accessories.
     */
    public void applyMatrix(Matrix mat, boolean syncAcc) {
        //apply matrices to host image layer
        super.concat(mat);

        if (syncAcc) {
            host.transformAccessories(mat);
	    }
	}
	/**
	 * Overridden so that any caller of concat, including scaleAndTranslate, also moves the
	 * accessories.
	 */
	@Override
	public void concat(Matrix mat) {
        applyMatrix(mat, true);
    }


	//draws a miniature of the page into the bottom-left corner of this layer's bitmap
	public final Bitmap renderThumbnail(ImageSource pageItem) {
		//renders a miniature preview of the page
		Canvas canvas = new Canvas(getBitmap());
		AntiAliasPaint thumbPaint = new AntiAliasPaint();
		//Create scale matrix
		Matrix viewportMatrix = new Matrix();
		float pageWidth = pageItem.getBitmap().getWidth();
		float pageHeight = pageItem.getBitmap().getHeight();
		// Draws onto this layer's own bitmap, so the thumbnail stays in it. Example: bitmap
		// 1000×800, page 2000×1000 gives scale 250/2000 = 0.125, drawn 250×125 at (25, 800−125−25
		// = 650).
		float quarterx = bitmap.getWidth() / 4;
		float scale = quarterx / pageWidth;
		viewportMatrix.postScale(scale, scale);
		viewportMatrix.postTranslate(25, bitmap.getHeight() - (pageHeight * scale) - 25);

		//draw the page bitmap
		canvas.drawBitmap(pageItem.getBitmap(), viewportMatrix, thumbPaint);

		return getBitmap();
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public Rect getBounds() {
		return new Rect(horizontalPadding, verticalPadding, horizontalPadding + maxWidth, verticalPadding + maxHeight);
	}

    /**
     * The largest scale at which the image still fits maxScale times the bounds on both axes.
     * Example: bounds 800×600, image 1600×800, maxScale 10 gives 5 and 7.5, so 5.
     */
    public float getFitScale(){
        float xScale = maxWidth*maxScale / imageWidth;
        float yScale = maxHeight*maxScale / imageHeight;
        return (xScale < yScale) ? xScale : yScale;
}

    public Bitmap getPreviewBitmap(ImageSource item) {
        // With no item the bitmap comes back untouched; otherwise the thumbnail is drawn into it
        // first.
        return (item == null) ? getBitmap() : renderThumbnail(item);
    }

    /**
     * Does nothing when there is no overview; currentItem is cleared only together with the
     * overview.
     */
    public void clearOverview() {

        if (overview != null) {
            host.removeContentView(overview.getImageView());
            overview = null;
            currentItem = null;
        }
    }

    public boolean isLandscape(){
        return (imageWidth > imageHeight);
    }

    public void setCurrentItem(ImageSource currentItem) {
        // A null item, or one without a bitmap, removes any existing overview.
        if (currentItem == null || currentItem.getBitmap() == null) {
            clearOverview();
            return;
        }
		// The same item again rebuilds nothing.
		if (currentItem == this.currentItem) return;

        if (this.currentItem != null) clearOverview();
		this.currentItem = currentItem;

		ImageView control = new ImageView(host.getHost().getActivity());
		// The MATRIX scale type makes the view use the matrix that updateOverview sets.
		control.setScaleType(ImageView.ScaleType.MATRIX);
		overview = new ImageLayer(control, currentItem.getBitmap(), host);

        host.addContentView(overview.getImageView());
        updateOverview();
    }

	public void zoomTo(float tx, float ty, float scale, boolean clamp, FloatPoint touchA, FloatPoint touchB, FloatPoint pivot) {
		// inverse holds the matrix from before this step, so childMat at the end is exactly this
		// step's change for the accessories.
		Matrix inverse = new Matrix();
		matrix.invert(inverse);


		// The default pivot is the image centre mapped through the current matrix, taken before
		// any change.
		FloatPoint fp = new FloatPoint(imageWidth/2, imageHeight/2);
		fp = fp.transform(matrix);

		if(scalable) {
			//calc current scale of host layer
			float[] tmpMatVals = new float[9];
			matrix.getValues(tmpMatVals);
			float xscale = tmpMatVals[Matrix.MSCALE_X];
			float yscale = tmpMatVals[Matrix.MSKEW_X];
			double currentScale = Math.sqrt(xscale*xscale + yscale* yscale);

			float proposedScale = (float) (currentScale*scale);

			if (!isScaleAboveMin(proposedScale) || !isScaleBelowMax(proposedScale)) {
				scale = 1.0f;
			}

			if(pivot != null) {
				matrix.postScale(scale, scale, pivot.x, pivot.y);
			}
			else{
				matrix.postScale(scale, scale, fp.x, fp.y);
			}

		}

        // Rotation runs only when the layer is rotatable and clamp is true; reset turns rotatable
        // off.
        if(rotatable && clamp) {
            FloatPoint uv = FloatPoint.unitVectorBetween(touchA, touchB, fp);
            rotate(uv.x, uv.y);
        }

		if(translatable) {
			matrix.postTranslate(tx, ty);
		}

		// The view gets the new matrix and is invalidated before the accessories and the overview
		// follow.
		imageView.setImageMatrix(matrix);
		imageView.invalidate();

		Matrix childMat = inverse;
		childMat.postConcat(matrix);
		host.transformAccessories(childMat);

		updateOverview();
    }

	@Override
	public void refreshMatrix() {
		super.refreshMatrix();
		updateOverview();
    }

	/**
	 * Sizes the overview to a quarter of this bitmap's width, 25 px from the right and bottom
	 * edges, then passes this layer's matrix to concat so it follows the view. Example: bitmap
	 * 1000×800, page 2000×1000 gives scale 0.125, placed at (1000−250−25 = 725, 650).
	 */
	public final void updateOverview() {
		if(overview == null) {
			return;
		}

		Matrix matrix = new Matrix();
		float pageWidth = overview.getBitmap().getWidth();
		float pageHeight = overview.getBitmap().getHeight();
		float quarterx = bitmap.getWidth() / 4;
		float scale = quarterx / pageWidth;
		matrix.postScale(scale, scale);
		matrix.postTranslate(bitmap.getWidth() - quarterx-25, bitmap.getHeight() - (pageHeight * scale) - 25);

		overview.setMatrix(matrix);
		overview.concat(this.matrix);
	}

	/**
	 * Returns false when no overview is shown.
	 */
	public Boolean isOverviewHit(FloatPoint touch) {
        if (overview != null) {
            return overview.containsPoint(touch, 0);
        } else {
            return false;
        }
    }

	/**
	 * Marks the host's touch as active and returns false, so the event is not consumed.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (host != null) {
			host.setTouchActive();
		}
		return false;
	}

	/**
	 * The remaining gesture callbacks do nothing and return false.
	 */
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) { return false; }
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onDown(MotionEvent e) { return false; }
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) { return false; }
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
	@Override
	public boolean onDoubleTap(MotionEvent e) { return false; }
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) { return false; }

    @Override
    public boolean reset() {
        // Fitting runs only when the base reset succeeds, and a failure is passed through.
        if (!super.reset()){
            return false;
        }

        double ratio1 = (1. * this.maxWidth) / this.imageWidth;
        double ratio2 = (1. * this.maxHeight) / this.imageHeight;
        // The fit ratio is the smaller of the two axis ratios, and the leftover space is split
        // evenly to centre the image. Example: bounds 800×600, image 1600×800 gives ratios 0.5 and
        // 0.75, so ratio 0.5, tx 0, ty (600−400)/2 = 100.
        double ratio3 = (ratio1 < ratio2) ? ratio1 : ratio2;

        double tx = 1.f * (this.maxWidth - (this.imageWidth*ratio3)) / 2.;
        double ty = 1.f * (this.maxHeight - (this.imageHeight*ratio3)) / 2.;

        //create the transform matrix

        matrix.postScale((float) ratio3, (float) ratio3);
        // The translation is appended after the scale, so tx and ty are in view pixels, not image
        // pixels.
        matrix.postTranslate((float) tx, (float) ty);
        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();

        // Each successful reset makes a new detector, with this object as both the gesture
        // listener and the double-tap listener.
        this.gestureDetector = new GestureDetector(this);
        this.gestureDetector.setOnDoubleTapListener(this);

        // Enables pan and zoom and disables rotation, which also turns off the rotate branch of
        // zoomTo.
        setTranslatable(Boolean.TRUE);
        setScalable(Boolean.TRUE);
        setRotatable(Boolean.FALSE);

        updateOverview();
        return true;
    }
}
