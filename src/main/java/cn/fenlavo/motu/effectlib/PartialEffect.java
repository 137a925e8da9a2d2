/*
 * Runs a brush-style local edit on the editor's ground image. perform() builds the size slider,
 * undo/redo bar, ring overlay and zoom holder, keeps an original and a working copy of the bitmap,
 * and records the first undo checkpoint. Touches on the image go through onTouch, which, depending
 * on mTouchType, converts screen points to image coordinates and calls the update overloads; these
 * do nothing here and are meant to be overridden. Slider progress sets the brush radius through
 * getFingerRound and snaps to five stops on release. onOk and onCancel remove the same layouts,
 * and only a cancel (or an OK with no change) puts the original bitmap back.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.fenlavo.motu.layout.BeautifySeekLayout;
import cn.fenlavo.motu.layout.DegreeBarLayout;
import cn.fenlavo.motu.layout.MosaicUndoRedoLayout;
import cn.fenlavo.motu.layout.SeekBarLayout;
import cn.fenlavo.motu.photowonder.BeautifyGuideActivity;

import app.editor.AntiAliasPaint;
import app.editor.ClickThrottle;
import app.editor.ErrorHandler;
import app.editor.FloatPoint;
import app.editor.ImageEditor;
import app.editor.LayoutController2;
import app.editor.MotionEventAdapter;
import app.editor.PointState;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;
import app.editor.StrokeOverlayView;
import app.editor.TouchEvent;
import app.editor.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives touches from both the image view and the original button, undo/redo
 * callbacks, slider progress and the move button's clicks; onTouch tells the two touch sources
 * apart by the view it is given.
 */
public abstract class PartialEffect extends Effect implements View.OnTouchListener, 
		MosaicUndoRedoLayout.UndoRedoListener, SnapSeekBarController.ProgressListener, View.OnClickListener {
	
	/**
	 * When left null, getTag returns the simple class name instead.
	 */
	public String TAG = null;

	/**
	 * Working copy made in perform and set as the ground bitmap; pressing the original button
	 * reassigns it to whatever the ground bitmap is at that moment.
	 */
	public Bitmap mPerformedBitmap;
	/**
	 * Copy taken in perform and restored by onCancel.
	 */
	public Bitmap mOriginalBitmap;

	public View mBtnOriginal;

	public MosaicUndoRedoLayout mUndoRedoLayout;

	public StrokeOverlayView mRoundView = null;

	public View mMenuLayout;

	/**
	 * In path mode a type-0 release passes the overlay's trail to update(Path, AntiAliasPaint)
	 * instead of a point, and moveUp records no checkpoint.
	 */
	public boolean mIsShowPathView = false;
	
	/**
	 * When true, enterEditMode only sets the title and skips the superclass call.
	 */
	public boolean mIsReturnOrinigal = false;
	
	/**
	 * When true, a press leaves canDoEffect false, so that gesture calls no update; perform resets
	 * it to false.
	 */
	public boolean mIsGroundOnly = false;
	
	public int mLableResource;
	public int mDrawableId;
	public int mTitleResource;
	
	/**
	 * Set on any touch that reaches the image branch of onTouch, two-finger pinches included; onOk
	 * uses it to choose between keeping the result and cancelling.
	 */
	public boolean mModified;
	
	public DegreeBarLayout mManualBar;
	
	public View mMoveBtn = null;
	
	/**
	 * With mKey, decides whether the guide activity is launched once per key in perform.
	 */
	public boolean isShowGuide;
	public int mDrawableId2 = 0;
	public int mToastId;
	public int mTipsId = 0;
	public String mKey;
	public boolean mShowCommonTips = true;
	public SharedPreferences mSharedPreferences;
	public boolean mShowToast = true;
	
	/**
	 * The five slider stops; stopUpdate snaps to them and getFingerRound maps them to radii.
	 */
	public final int FIRST = 0;
	public final int SECOND = 25;
	public final int THIRD = 50;
	public final int FORTH = 75;
	public final int FIFTH = 100;
	
	/**
	 * Selects the touch path: 0 applies points during moves and on release, 1 applies a single
	 * point on release, 2 applies the segment from the press point to the release point.
	 */
	public int mTouchType;

	public TouchEvent mEvent = new MotionEventAdapter();
	public FloatPoint lastPoint = null;
	/**
	 * Armed by a one-finger press and cleared once an effect is applied or a second finger lands.
	 */
	public boolean canDoEffect = false;
	/**
	 * Set when a gesture used two or more pointers; it blocks the release effect in types 0 and 1
	 * until the next one-finger press clears it.
	 */
	public boolean justTwoPointerTouched = false;
    public int pointerCnt = 0;
    public GestureDetector mGestureDetector = null;
    
    private boolean mIsPerformEffect = true;
    
    public void setmIsPerformEffect(boolean isCUT) {
		this.mIsPerformEffect = isCUT;
	}
    
    /**
     * Current slider stop, starting at 25; stopUpdate overwrites it and perform reads it for the
     * starting radius.
     */
    public int DEFAULT_POSITION = SECOND;
	/**
	 * Brush radius from getFingerRound; the ring and zoom get it times mEffectRoundFactor,
	 * truncated, e.g. 15 * 1.5 gives 22.
	 */
	public int mEffectRound = 10;
	
	public float mEffectRoundFactor = 1.0f;
	
	/**
	 * Radius is 5 at progress 0, 10 at 50 and 20 at 100.
	 */
	public int MID_FINGER_ROUND = 10;
	public int MAX_FINGER_ROUND = 20;
	public int MIN_FINGER_ROUND = 5;

	/**
	 * While false, onTouch reaches no update call and adds no checkpoint, whatever mTouchType is.
	 */
	private boolean mEnableZoomView = false;

	private boolean mIsInit = false;

	public PartialEffect(LayoutController2 controller) {
		super(controller);
	}
    
    /**
     * Returns silently when the overlay, the point or the main overlay is missing; otherwise
     * centres the ring on the given screen point.
     */
    public void showRoundView(FloatPoint screenmid) {
    	if (mRoundView == null) {
			return;
		}
    	if (screenmid == null || getScreenControl() == null || getScreenControl().getMainOverlay() == null) {
			return;
		}
		mRoundView.setMidPoint(screenmid);
		mRoundView.setVisibility(View.VISIBLE);
    }
    
    public void hideRoundView() {
    	if (mRoundView != null) {
			mRoundView.setVisibility(View.GONE);
			mRoundView.resetTrail();
		}
    }
    
    /**
     * Piecewise linear through (0, 5), (50, 10) and (100, 20), truncated to int.
     */
    public int getFingerRound(int progress) {
    	int fingerRound = MID_FINGER_ROUND;
    	if (progress == THIRD) {
			return fingerRound;
		} else if (progress > THIRD) {
			// Slope (20 - 10) / 50 = 0.2 and intercept 2 * 10 - 20 = 0, so 75 gives 15 and 100
			// gives 20.
			fingerRound = (int) ((((float) MAX_FINGER_ROUND - MID_FINGER_ROUND) / (float) THIRD) * progress + 2 * MID_FINGER_ROUND - MAX_FINGER_ROUND);
		} else {
			// Slope (10 - 5) / 50 = 0.1 plus 5, so 0 gives 5 and 25 gives 7.5, truncated to 7.
			fingerRound = (int) ((((float) MID_FINGER_ROUND - MIN_FINGER_ROUND) / (float) THIRD) * progress + MIN_FINGER_ROUND);
		}
		return fingerRound;
    }

    /**
     * Also called when the original button is released, to leave the compare view and restore the
     * effect's title.
     */
    @Override
    public void enterEditMode() {
    	if (!mIsReturnOrinigal) {
			super.enterEditMode();
		}
    	getLayoutController().setTitleRes(mTitleResource);
    }
	
    /**
	 * Initialize menu layout.
	 */
	public void initMenuLayout() {
		// Must run before perform sets the ring radius, since mRoundView is only assigned further
		// down this method.
		mMenuLayout = new BeautifySeekLayout(getLayoutController().getActivity(),
				null);

		this.addMenuLayout(mMenuLayout);
		BeautifySeekLayout seekLayout = (BeautifySeekLayout) mMenuLayout;
		seekLayout.setSeekbarType(false);
		mMenuLayout.setVisibility(View.VISIBLE);
		seekLayout.getButton().setVisibility(View.VISIBLE);
		mManualBar = seekLayout.getmSeekBarLayout();
	    // The controller starts at DEFAULT_POSITION and reports progress to this object.
	    new SnapSeekBarController((SeekBarLayout) mMenuLayout, this,
	    		DEFAULT_POSITION, true);
	    mMoveBtn = seekLayout.getButton();
	    mMoveBtn.setOnClickListener(this);
	    
		mUndoRedoLayout = new MosaicUndoRedoLayout(getLayoutController().getActivity(), null);
		getLayoutController().addUndoRedoLayout(mUndoRedoLayout);
		mUndoRedoLayout.setOnUndoRedoListener(this);
		mUndoRedoLayout.setVisibility(View.VISIBLE);
		// Both undo and redo start disabled.
		mUndoRedoLayout.updateUndoRedo(false, false);

		getGroundImage().getImageView().setOnTouchListener(this);
		// The overlay ring comes from showFaceLayer; onOk and onCancel undo this with
		// removeFaceLayer.
		mRoundView = getScreenControl().showFaceLayer(mIsShowPathView);
		
		mBtnOriginal = mMenuLayout.findViewById(R.id.btn_original);
		mBtnOriginal.setVisibility(View.VISIBLE);
		mBtnOriginal.setOnTouchListener(this);
	}
	
	private boolean mHasClickedOk;
	public boolean isHasClickedOk() {
		return mHasClickedOk;
	}
	/**
	 * Records the click only when something was changed, and nothing here clears the flag
	 * afterwards.
	 */
	public void setmHasClickedOk() {
		if (mModified) {
			this.mHasClickedOk = true;
		}
	}
	
	public boolean ismIsInit() {
		return mIsInit;
	}
	public void setmIsInit(boolean mIsInit) {
		this.mIsInit = mIsInit;
	}
	public String getTag() {
    	return TAG == null ? this.getClass().getSimpleName() : TAG;
	}

	public void setEnableZoomView(boolean mEnableZoomView) {
		this.mEnableZoomView = mEnableZoomView;
	}
	
	@Override
	public void onClick(View v) {
		// The move tip is shown only when tryAcquire returns false.
		if (ClickThrottle.tryAcquire()) {
			return;
		}
		ToastUtils.showTopToast(R.string.move_button_tip);
	}
	
	/**
	 * Called after a stroke ends, so undo can step back to the bitmap as it is now.
	 */
	public void moveUp() {
		if (!mIsShowPathView) {
			getLayoutController().getMosaicHelper().addCheckPoint(getGroundImageBitmap(), false);
		}
	}

	@Override
	public void undo() {
		// The mosaic helper holds the checkpoints added in perform and moveUp.
		getLayoutController().getMosaicHelper().undo();
	}
	
	@Override
	public void redo() {
		getLayoutController().getMosaicHelper().redo();
	}

	public boolean isModified() {
    	return mModified;
    }
	
	@Override
	public void perform() {
		// The gesture detector has to be fetched before any touch arrives, because onTouch calls
		// it without a null check.
		setNewStateBack();
		getGroundImage().reset();
		mGestureDetector = getScreenControl().getGestureDetector();
		initMenuLayout();
		try {
			// Two separate copies, one kept for restore and one to edit; if allocation throws,
			// both fields keep their earlier values.
			mOriginalBitmap = Bitmap.createBitmap(getGroundImageBitmap());
			mPerformedBitmap = Bitmap.createBitmap(getGroundImageBitmap());
			setGroundImageBitmap(mPerformedBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
		}
		// The toast is skipped when the guide is shown for the first time
		boolean ifShowToast = true;
		if (isShowGuide) {
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getLayoutController().getActivity());
        	// The flag is written with commit, so the guide appears only once per key and later
        	// performs show the toast instead.
        	if (!mSharedPreferences.getBoolean(mKey, false)) {
        		ifShowToast = false;
            	final Intent showGuideIntent = new Intent(getLayoutController().getActivity(), BeautifyGuideActivity.class);
                showGuideIntent.putExtra("image_id", mDrawableId);
                showGuideIntent.putExtra("image_id_2", mDrawableId2);
                showGuideIntent.putExtra("text_id", mToastId);
                showGuideIntent.putExtra("text_id_2", mTipsId);
                showGuideIntent.putExtra("show_common_tips", mShowCommonTips);
                getLayoutController().getActivity().startActivity(showGuideIntent);
				mSharedPreferences.edit().putBoolean(mKey, true).commit();	
			}
		} 
		// The toast needs a nonzero id, mShowToast, and no guide launched in this call.
		if (mToastId != 0 && mShowToast) {
			if (ifShowToast)
				ToastUtils.showTopToast(mToastId);
		}

		mModified = false;
		mIsGroundOnly = false;
	    // With the default 25 this gives radius 7, or 7 on the ring with factor 1.0.
	    mEffectRound = getFingerRound(DEFAULT_POSITION);
		mRoundView.setRadius((int) (mEffectRound * mEffectRoundFactor));
		mZoomHolder = new ZoomViewHolder(getLayoutController().getActivity(), getScreenControl());
		mZoomHolder.setShowCircle(true);
		mZoomHolder.setShowPath(true);
		mZoomHolder.setBeautifyRoundView(mRoundView);
		mZoomHolder.setRadius((int) (mEffectRound * mEffectRoundFactor));
		// Baseline checkpoint, so undo can go back to the unedited image.
		getLayoutController().getMosaicHelper().addCheckPoint(getGroundImageBitmap(), false);
	    
	    reportShow();
		addPreView();
	}

	@Override
	public boolean onCancel() {
		// Removes overlay, layouts and checkpoints, restores the original copy, and always returns
		// true.
		if (mRoundView != null) {
			getScreenControl().removeFaceLayer();
		}
		mRoundView = null;
		if (getGroundImage() != null) {
			setGroundImageBitmap(mOriginalBitmap);
		}
		getLayoutController().getMosaicHelper().clear();
		if (mMenuLayout != null)
			this.removeMenuLayout(mMenuLayout);
		if (mUndoRedoLayout != null) {
			getLayoutController().removeUndoRedoLayout(mUndoRedoLayout);
			mUndoRedoLayout.setOnUndoRedoListener(null);
			mUndoRedoLayout = null;
		}
		hideZoomView();
		return true;
	}

	@Override
	public boolean onOk() {
		// With changes, tears down the same views as onCancel but keeps the edited ground bitmap;
		// without changes it falls back to onCancel.
		if (mModified) {
			if (mRoundView != null) {
				getScreenControl().removeFaceLayer();
			}
			mRoundView = null;

			getLayoutController().getMosaicHelper().clear();
			if (mMenuLayout != null)
				this.removeMenuLayout(mMenuLayout);
			if (mUndoRedoLayout != null) {
				getLayoutController().removeUndoRedoLayout(mUndoRedoLayout);
				mUndoRedoLayout.setOnUndoRedoListener(null);
				mUndoRedoLayout = null;
			}
			hideZoomView();
			return mModified;
		} else {
			return onCancel();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Holding the original button shows the unedited image and reports a compare event;
		// releasing it returns to edit mode.
		if (v == mBtnOriginal) {
			mEvent.setEvent(event);
            // Despite its name, this holds the action code, not a pointer count.
            int pointerCount = mEvent.getAction();
            // The action is 0 for press down and 1 for release.
            pointerCnt = mEvent.getPointerCount();
            if (pointerCnt == 1) {
                //Press down
                if (pointerCount == 0) {
                	getScreenControl().hideAllAccessories();
                	if (getScreenControl().leftIndicator != null) {
						getScreenControl().leftIndicator.hide();
					}
                	if (getScreenControl().rightIndicator != null) {
                		getScreenControl().rightIndicator.hide();
					}
                	// Keeps the current edited bitmap before the original is shown.
                	mPerformedBitmap = getGroundImageBitmap();
                	showOriginMode();
                	getLayoutController().setTitleRes(R.string.title_original);
    				JSONObject compare = new JSONObject();
    				try {
    					compare.put("action", "click");
    					compare.put("from", mReportType);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				StatsReporter.reportEvent(getActivity().getApplicationContext(), "compare", compare);
                } else if (pointerCount == 1) { //Press up
                	enterEditMode();
                }
            }
            return false;
		} else {
			// Any image touch hides the top toast and counts as a modification, even if the
			// gesture detector consumes it.
			ToastUtils.cancelTopToast();
			mModified = true;
			if (mGestureDetector.onTouchEvent(event)) {
				return true;
			}
			mEvent.setEvent(event);
			
	        pointerCnt = mEvent.getPointerCount();
	        int pointerCount = mEvent.getAction();

	        if (pointerCnt == 1) {
	            //Press down
	            if (pointerCount == 0) {
	                // Press position stays in screen coordinates, and the object is reused across
	                // gestures.
	                if (lastPoint == null) {
	                    lastPoint = new FloatPoint(mEvent.getX(0), mEvent.getY(0));
	                } else {
	                    lastPoint.setFromDoubles(mEvent.getX(0), mEvent.getY(0));
	                }
	                canDoEffect = true;
	                justTwoPointerTouched = false;
					if (mIsGroundOnly) {
						canDoEffect = false;
					}
					if (mEnableZoomView) {
						FloatPoint point = new FloatPoint(mEvent.getX(0), mEvent.getY(0));
						showRoundView(point);
						showZoomView(point);
					}
	            } else { //Move or release
	            	if (mTouchType == 0) {
	            		FloatPoint point = new FloatPoint(mEvent.getX(0), mEvent.getY(0));
	            		// Action 2 is a move: the ring and zoom follow the finger while the effect
	            		// is armed.
	            		if (mEnableZoomView && canDoEffect && pointerCount == 2) {
	            			showRoundView(point);
	            			showZoomView(point);
	                    	// Manhattan distance from the press point, which is not updated while
	                    	// moving: from (100,100) to (104,105) is 4 + 5 = 9, so it is skipped.
	                    	if (Math.abs(point.x - lastPoint.x) + Math.abs(point.y - lastPoint.y) < 10) {
								// ignore small movements
								return true;
							}
	                    	if (!mIsShowPathView) {
		                    	// Turns the screen point into image coordinates through the
		                    	// inverse of the ground image matrix.
		                    	point = point.inverseTransform(getGroundImage().getMatrix());
		                    	update(point);
	                    	}
	                    	
            			} else if (pointerCount == 1 && !justTwoPointerTouched) {
            				hideRoundView();
            				hideZoomView();
	            			if (!mIsShowPathView) {
		                    	if (mEnableZoomView) {
                                	point = point.inverseTransform(getGroundImage().getMatrix());
	                    			update(point);

								}
							}else {
								if (mEnableZoomView) {
									// In path mode the overlay's trail path and ring paint are
									// applied as a whole.
									if (mRoundView!=null&&mRoundView.secondaryPath!=null&&mRoundView.ringPaint!=null) {
		                    			update(mRoundView.secondaryPath, mRoundView.ringPaint);
									
								}
								}
							}
	                    	// Disarms the effect until the next press.
	                    	canDoEffect = false;
						}
	            		
	            	} else if (mTouchType == 1) {
	            		FloatPoint point = new FloatPoint(mEvent.getX(0), mEvent.getY(0));
	            		if (mEnableZoomView && pointerCount == 2 && (!justTwoPointerTouched) && canDoEffect) {
		            			showRoundView(point);
		            			showZoomView(point);
	            		}
						// Type 1 applies once on release, records a checkpoint and returns early,
						// which skips the shared release step below.
						if (mEnableZoomView&&canDoEffect && pointerCount == 1) {
							showRoundView(point);
							showZoomView(point);
                        	point = point.inverseTransform(getGroundImage().getMatrix());
	            			update(point);
	            			canDoEffect = false;
	            			moveUp();
	            			hideRoundView();
	            			hideZoomView();
	            			return true;
						}
	            	} else if (mTouchType == 2) {
	            		FloatPoint point = new FloatPoint(mEvent.getX(0), mEvent.getY(0));
	            		if (mEnableZoomView) {
							showRoundView(point);
							showZoomView(point);
						}
	            		if (canDoEffect && pointerCount == 1) {
	            			if (mEnableZoomView && getGroundImage() != null) {
	            				hideRoundView();
	            				hideZoomView();
	                        	// Both ends are converted to image coordinates before the segment
	                        	// is applied.
	                        	update(lastPoint.inverseTransform(getGroundImage().getMatrix()),
	                        			point.inverseTransform(getGroundImage().getMatrix()));
	                        	// A release at the exact press point returns false with no
	                        	// checkpoint and leaves canDoEffect armed.
	                        	if (lastPoint.x == point.x && lastPoint.y == point.y) {
	                        		return false;
								} else {
									canDoEffect = false;
		                        	return true;
								}
							}
	            			
						}
	            	}
	            	
	            	// Shared release step that runs unless an earlier branch returned: hide the
	            	// ring and zoom and record a checkpoint.
	            	if (pointerCount == 1&&mEnableZoomView) {
	            		hideRoundView();
        				hideZoomView();
	                	moveUp();
					}
	            	
	            }
	        }else {
	        	// With two or more pointers, the first two go to the screen control as a
	        	// PointState, marked final when the action is ACTION_UP, and the brush is
	        	// disarmed.
	        	hideRoundView();
	        	hideZoomView();
	        	
                FloatPoint p1 = new FloatPoint(mEvent.getX(0), mEvent.getY(0));
                FloatPoint p2 = new FloatPoint(mEvent.getX(1), mEvent.getY(1));
                PointState pstate = new PointState(2, p1, p2, mEvent.getAction() == MotionEvent.ACTION_UP);
                getScreenControl().dispatchTouch(pstate);
                canDoEffect = false;
                justTwoPointerTouched = true;
                
	        }
			
		}
		return true;
	}
	@Override
	public void update(int new_progress) {
		// Runs while the slider moves; the ring is previewed at screen centre, raised by
		// round_view_offset_y.
		mEffectRound = getFingerRound(new_progress);

		if (mRoundView != null) {
			mRoundView.setRadius((int) (mEffectRound * mEffectRoundFactor));
			if (mZoomHolder != null) {
				mZoomHolder.setRadius((int) (mEffectRound * mEffectRoundFactor));
			}
			showRoundView(new FloatPoint(ImageEditor.screenWidth / 2, ImageEditor.screenHeight / 2
					- getLayoutController().getActivity().getResources().getDimension(R.dimen.round_view_offset_y)));
		}

	}
	
	
	/**
	 * Does nothing here; overrides apply the effect at a point in image coordinates.
	 */
	public void update(FloatPoint point) {
    }
    
    public void update(FloatPoint point, FloatPoint point1) {
		
	}
    public void update(Path path, AntiAliasPaint paint) {
		
	}

	@Override
	public void stopUpdate(int new_progress, boolean userDragSeekBar) {
		// Snap the progress to the nearest of 0, 25, 50, 75 and 100
		DEFAULT_POSITION = new_progress;
		if (new_progress < 13) {
			DEFAULT_POSITION = FIRST;
		} else if (new_progress >= 13 && new_progress < 37) {
			DEFAULT_POSITION = SECOND;
		} else if (new_progress >= 37 && new_progress < 62) {
			DEFAULT_POSITION = THIRD;
		} else if (new_progress >= 62 && new_progress < 87) {
			DEFAULT_POSITION = FORTH;
		} else {
			DEFAULT_POSITION = FIFTH;
		}

		// The bar is moved only when snapping changed the value.
		if (new_progress != DEFAULT_POSITION) {
			mManualBar.getSeekBar().setProgress(DEFAULT_POSITION);
		}
		mEffectRound = getFingerRound(DEFAULT_POSITION);
		if (mRoundView != null) {
			mRoundView.setRadius((int) (mEffectRound * mEffectRoundFactor));
		}
		if (mZoomHolder != null) {
			mZoomHolder.setRadius((int) (mEffectRound * mEffectRoundFactor));
		}
		hideRoundView();
	}
	
	/**
	 * Created in perform, so it is null before then and every use is guarded.
	 */
	private ZoomViewHolder mZoomHolder = null;
	
	public void showZoomView(FloatPoint point) {
		if (!mEnableZoomView) {
			return;
		}
		if (point == null || getGroundImage() == null) {
			return;
		}
		// The zoom holder gets both the image-space point, truncated to int, and the original
		// screen point.
		FloatPoint groundPoint = point.inverseTransform(getGroundImage()
				.getMatrix());
		if (mZoomHolder != null) {
			mZoomHolder.showZoomView((int) groundPoint.x, (int) groundPoint.y, getGroundImage()
					.getMatrix(), point);
		}
	}
	public void hideZoomView() {
		if (mZoomHolder != null) {
			mZoomHolder.hideZoomView();
		}
	}
}
