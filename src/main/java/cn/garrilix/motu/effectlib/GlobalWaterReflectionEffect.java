/*
 * Builds a water-reflection image by stitching a scaled copy of the screen bitmap to a
 * white-blended mirror of itself. perform copies the screen, installs the layout, loads saved
 * alpha, direction and on/off state, binds the seek bar and starts a ReflectionTask. Each task
 * runs on AsyncTask's serial executor: in the background it lazily creates scaledSourceBitmap and
 * pixels and fills pixels through CMTProcessor.waterReflection. Then onPostExecute calls
 * renderReflection, which blends into a new bitmap and shows it. Direction, select and seek bar
 * callbacks rerun or re-render from these shared fields.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.motu.layout.WaterReflectionLayout;

import com.selfie.beautycam.camera.makeup.R;


import app.editor.ErrorHandler;
import app.editor.LayoutController;
import app.editor.SeekBarBinder;
import android.os.AsyncTask;
import app.editor.BitmapLoader;

public class GlobalWaterReflectionEffect extends GlobalEffect implements WaterReflectionLayout.Callback{

    /**
     * Screen bitmap scaled so the stitched result fits imageSize; null means the next task
     * rebuilds it.
     */
    public Bitmap scaledSourceBitmap;
    /**
     * One entry per pixel of scaledSourceBitmap; written by the task and read by renderReflection.
     * Null forces reallocation.
     */
    public int[] pixels;
    public WaterReflectionLayout menuLayout;
    public Bitmap reflectionBitmap;
    /**
     * Percent; renderReflection divides by 100, so 25 gives a 0.25 blend factor.
     */
    public int defaultAlpha = 25;
    public int alpha  = defaultAlpha;
    public int direction = 0;
    public boolean useReflection = true;
    public int imageSize;
    public boolean recycleSource = true;
    /**
     * Cleared by the first renderReflection; until then onOk and onCancel return false.
     */
    public boolean firstRender = true;

	public GlobalWaterReflectionEffect(LayoutController controller) {
		super(controller);
        mShouldDetectFace = true;
	}
	
	@Override
	public int getType() {
		return 90;
	}

    @Override
    public void onDeselect() {
        // Turns the reflection off and drops pixels so the task refills them; renderReflection
        // then blends with factor 0.
        useReflection = false;
        pixels = null;
        new ReflectionTask().executeOnExecutor(ReflectionTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onDirectionChange(final int newDirection) {
        boolean calc = false;
        // The cached scaled source and pixels are dropped only when the new direction has a
        // different parity from the old one. Otherwise the task reuses them.
        calc =  hasSameParity(newDirection,direction) ? false : true;
        if(calc){
            if(recycleSource && scaledSourceBitmap != null) {
                    scaledSourceBitmap.recycle();
                    scaledSourceBitmap = null;
            }
            pixels = null;
        }
        // Set before the task starts, because the task reads the field.
        direction = newDirection;
        new ReflectionTask().executeOnExecutor(ReflectionTask.SERIAL_EXECUTOR);

    }

    public final boolean hasSameParity(int val1 , int val2){
        // An odd negative sum gives -1 in Java, which still differs from 0, so the test holds for
        // negatives too.
        return ((val1+val2)%2 == 0);
    }

    @Override
    public void onSelect() {
        useReflection = true;
        new ReflectionTask().executeOnExecutor(ReflectionTask.SERIAL_EXECUTOR);
    }

    @Override
    public boolean onCancel() {
        if(firstRender == true) {
            return false;
        }
        // Puts the unedited copy back on the ground image before the output is recycled.
        getGroundImage().setBitmap(screenBitmap);

        if (menuLayout != null) {
            removeMenuLayout(menuLayout);

        }

        if(reflectionBitmap != null){
            reflectionBitmap.recycle();
            reflectionBitmap = null;
        }
        releaseBitmaps();
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        if(firstRender == true) {
            return false;
        }

        if (menuLayout != null) {
            removeMenuLayout(menuLayout);
        }

        // Settings are stored only on confirm, so a cancel keeps the previously saved values.
        saveSettings();
        if (screenBitmap != null){
            screenBitmap.recycle();
            screenBitmap = null;
        }
        releaseBitmaps();
        return super.onOk();
    }

    @Override
	public void perform() {
		setNewStateBack();
		getGroundImage().reset();
        try
        {
            // On out-of-memory the method returns before any layout or task exists.
            screenBitmap = getScreenControl().copyBitmap();
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(getScreenControl());
            return;
        }

        menuLayout = new WaterReflectionLayout(getLayoutController().getActivity(), null);
        addMenuLayout(menuLayout);
        // Must run before setDirection, the binder and the task: it supplies their direction and
        // alpha, and imageSize, which scaleSourceBitmap reads.
        loadSettings();
        menuLayout.setDirection(direction, useReflection);
        new SeekBarBinder(menuLayout.getSeekBarLayout(), this, alpha);
        menuLayout.setCallback(this);
        new ReflectionTask().executeOnExecutor(ReflectionTask.SERIAL_EXECUTOR);

	}
    
    @Override
    public void setNewStateBack() {
    	// On first use the function is marked as shown and section panel 0 is opened; a failure
    	// there is only printed.
    	boolean isNew = !SettingUtil.getFunctionNewShowed(getActivity().getString(R.string.func_name_water_reflection));
    	if(isNew) {
    		SettingUtil.setFunctionNewShowed(getActivity().getString(R.string.func_name_water_reflection), true);
    		
    		try {
            	getLayoutController().showSectionPanel(0);
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    public final void releaseBitmaps(){

        // Recycles whatever the value of recycleSource.
        if(scaledSourceBitmap != null){
            scaledSourceBitmap.recycle();
            scaledSourceBitmap = null;
        }
        pixels = null;
    }

    public final void loadSettings(){
        // -1 means nothing is stored, so the field defaults (alpha 25, direction 0) stay.
        int tempAlpha = SettingUtil.getWaterReflectionAlpha();
        if(tempAlpha != -1){
            alpha = tempAlpha;
        }
        int tempDirection = SettingUtil.getWaterReflectionDirection();
        if(tempDirection != -1){
            direction = tempDirection;
        }
        useReflection = SettingUtil.getIsUseWaterReflection();
        imageSize = SettingUtil.getImageSizeSetting()[0];

    }

    public final void saveSettings(){
        SettingUtil.setWaterReflectionAlpha(alpha);
        SettingUtil.setWaterReflectionDirection(direction);
        SettingUtil.setIsUseWaterReflection(useReflection);
    }

    @Override
    public void update(int value)
    {
        // Dragging re-renders with the new alpha and reuses pixels, without starting a task.
        renderReflection(value);
    }

    @Override
    public void stopUpdate(final int value, boolean fromUser) {
            renderReflection(value);
    }

    // Directions 1 and 3 stitch horizontally, 0 and 2 vertically
    public final Bitmap renderReflection(int newAlpha){
        alpha = newAlpha;
        // A 400x300 source gives 800x300 for direction 1 and 400x600 for direction 0; any other
        // direction keeps 400x300.
        int targetWidth = scaledSourceBitmap.getWidth();
        int targetHeight = scaledSourceBitmap.getHeight();
        if((direction == 1) || (direction == 3) ){
            targetWidth = 2 * scaledSourceBitmap.getWidth();
        }
        else if ((direction == 0) || (direction == 2)) {
            targetHeight = 2 * scaledSourceBitmap.getHeight();
        }

        Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        // The reflection is mixed toward white's red, green and blue at alpha/100, or 0 when the
        // reflection is off.
        CMTProcessor.blendColorAndImageStitching(scaledSourceBitmap, scaledSourceBitmap.getWidth(), scaledSourceBitmap.getHeight(), 4, pixels, direction,
                (useReflection) ? alpha / 100f : 0,Color.red(Color.WHITE),Color.green(Color.WHITE),Color.blue(Color.WHITE),newBitmap);
        if(newBitmap != null){
            // The previous output is recycled before being replaced, so only one rendered bitmap
            // is held.
            if(reflectionBitmap != null){
                reflectionBitmap.recycle();
                reflectionBitmap = null;
            }
            getScreenControl().updateBitmap(newBitmap);
            getScreenControl().getImageView().reset();
            getGroundImage().setTouchEnabled(false);
            getGroundImage().setScaleEnabled(false);
            reflectionBitmap = newBitmap;
        }
       if (firstRender == true){
           firstRender = false;
       }
        return  newBitmap;
    }

    /**
     * Shows a progress dialog in onPreExecute and dismisses it in onPostExecute; the background
     * step returns null and leaves its result in pixels.
     */
    public class ReflectionTask extends AsyncTask<Void, Void, Bitmap> {
	    public Dialog progressDialog;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = getLayoutController().createProgressDialog();
            progressDialog.show();
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            if(scaledSourceBitmap == null){
                scaleSourceBitmap();

            }
            if(pixels == null){
                allocatePixels();
            }
            // Fills pixels for the current direction and on/off flag; renderReflection reads them
            // afterward.
            CMTProcessor.waterReflection(scaledSourceBitmap, scaledSourceBitmap.getWidth(), scaledSourceBitmap.getHeight(), 4, direction, useReflection,pixels);
            return null;
        }

        /**
         * With imageSize 2000, width 1500 and direction 1, doubling gives 3000 > 2000, so scale =
         * 1000/1500 ≈ 0.667, and its reciprocal 1.5 is passed to scaleBitmap.
         */
        public final void scaleSourceBitmap(){
            float scale = 1;
            int width = screenBitmap.getWidth(),height = screenBitmap.getHeight();
            if((direction == 1) || (direction == 3) ){
                if(width * 2 >imageSize){
                    scale = (imageSize / 2f)/ width;
                }
            }
            else if ((direction == 0) || (direction == 2)) {
                if(height * 2> imageSize){
                    scale = (imageSize / 2f)/ height;
                }
            }

            // When recycleSource is false, onDirectionChange keeps scaledSourceBitmap instead of
            // recycling it. releaseBitmaps recycles it regardless.
            if((width * 2 <= imageSize && height * 2 < imageSize) || (width == height) ){
                recycleSource = false;
            }
            scaledSourceBitmap = BitmapLoader.scaleBitmap(screenBitmap, (1/scale));
        }

        public final void allocatePixels(){
            // Sized from the scaled bitmap, so it must run after scaleSourceBitmap.
            pixels = new int[scaledSourceBitmap.getWidth() * scaledSourceBitmap.getHeight()];
        }


        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onOk or onCancel may have recycled scaledSourceBitmap while the task ran, so rendering is
            // skipped in that case.
            if(scaledSourceBitmap != null && !scaledSourceBitmap.isRecycled()) {
                renderReflection(alpha);
            }
            // Dismissed even when rendering was skipped, so the dialog does not stay on screen.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}
