/*
 * Drives the page indicator animation chosen by the animation type in IndicatorOptions. Each start
 * method reads its values from the options and gets its animator from the shared
 * IndicatorAnimators. It sets values and duration, then either starts the animator or jumps it to
 * a stored progress, and records it as the current animator. playProgress switches into jump mode
 * and reset leaves it, and both rerun the selection. stop cancels whichever animator was recorded
 * last.
 */
package app.editor;

import com.rd.animation.type.AnimationType;
import com.rd.animation.type.DropAnimation;
import com.rd.draw.data.Orientation;

public class PageIndicatorAnimator {

   public AnimatorWrapper animator;
   /**
    * Fraction passed to scaleTo while animating is true; reset puts it back to 0.
    */
   public float progress;
   /**
    * True from playProgress until reset; while true, every start method calls scaleTo(progress)
    * instead of start.
    */
   public boolean animating;
   public IndicatorAnimators animators;
   public IndicatorAnimators.AnimationListener listener;
   public IndicatorOptions config;

   /**
    * The same listener is given to IndicatorAnimators and kept here for the NONE case.
    */
   public PageIndicatorAnimator(IndicatorOptions config, IndicatorAnimators.AnimationListener listener) {
      this.animators = new IndicatorAnimators(listener);
      this.listener = listener;
      this.config = config;
   }

   /**
    * The type is read on every call, so a changed config takes effect on the next reset or
    * playProgress.
    */
   public final void startAnimationByType() {
      AnimationType type = this.config.getAnimationType();

      switch (type) {
         // NONE only notifies the listener with null and leaves the recorded animator unchanged,
         // so stop would still cancel the previous one; an unlisted type does nothing.
         case NONE: {
            this.listener.onValueChanged(null);
            break;
         }
         case COLOR: {
            startColor();
            break;
         }
         case SCALE: {
            startScale();
            break;
         }
         case WORM: {
            startWorm();
            break;
         }
         case FILL: {
            startFill();
            break;
         }
         case SLIDE: {
            startSlide();
            break;
         }
         case THIN_WORM: {
            startThinWorm();
            break;
         }
         case DROP: {
            startDrop();
            break;
         }
         case SWAP: {
            startSwap();
            break;
         }
         case SCALE_DOWN: {
            startScaleDown();
            break;
         }
         default:
            break;
      }
   }

   /**
    * Leaves progress mode and replays the selected animation from its start.
    */
   public void reset() {
      this.animating = false;
      this.progress = 0;

      startAnimationByType();
   }

   /**
    * The getSize and getWidth values go to setColors in that order, along with the duration from
    * the options.
    */
   public final void startColor() {
      int unselectedColor = this.config.getWidth();
      int selectedColor = this.config.getSize();
      long duration = this.config.getAnimationDuration();

      ColorAnimation colorAnimation = this.animators.getScaleAnimation();
      colorAnimation.setColors(selectedColor, unselectedColor);
      colorAnimation.setDuration(duration);

      if (animating) {
         colorAnimation.scaleTo(progress);
      } else {
         colorAnimation.start();
      }

      this.animator = colorAnimation;
   }

   public final void startDrop() {
      // In interactive mode the animation radius and corner radius are the two positions;
      // otherwise the selected padding and animation radius are used. Both then go through
      // SizeUtils.getCoordinate.
      int radiusPx = this.config.isInteractive()
              ? this.config.getAnimationRadius()
              : this.config.getSelectedPadding();

      int unselectedDot = this.config.isInteractive()
              ? this.config.getCornerRadius()
              : this.config.getAnimationRadius();

      radiusPx = SizeUtils.getCoordinate(this.config, radiusPx);
      unselectedDot = SizeUtils.getCoordinate(this.config, unselectedDot);

      int heightDp = this.config.getGap();
      int heightOffsetDp = this.config.getStroke();

      // The height comes from getGap for a horizontal indicator and from getStroke otherwise;
      // heightOffsetDp is then reused to hold getPadding.
      if (this.config.getOrientation() != Orientation.HORIZONTAL) {
         heightDp = heightOffsetDp;
      }

      heightOffsetDp = this.config.getPadding();
      long duration = this.config.getAnimationDuration();

      DropAnimation dropAnimation = this.animators.getDropAnimation();
      dropAnimation.withDuration(duration);
      // With height 10 and padding 4, the three size arguments are 4*3+10 = 22, 4+10 = 14 and 4.
      dropAnimation.createDropAnimation(radiusPx, unselectedDot, heightOffsetDp * 3 + heightDp, heightOffsetDp + heightDp, heightOffsetDp);

      if (animating) {
         dropAnimation.scaleTo(progress);
      } else {
         dropAnimation.start();
      }

      this.animator = dropAnimation;
   }

   /**
    * Does nothing before the first animation has been configured.
    */
   public void stop() {
      AnimatorWrapper animatorWrapper = this.animator;
      if (animatorWrapper != null) {
         animatorWrapper.cancel();
      }
   }

   public final void startFill() {
      int unselectedColor = this.config.getWidth();
      int selectedColor = this.config.getSize();
      int stroke = this.config.getPadding();
      int padding = this.config.getCurrentPosition();

      long duration = this.config.getAnimationDuration();

      // The FillAnimation from getSwapAnimation takes the getSize and getWidth values first, then
      // getPadding and getCurrentPosition.
      FillAnimation fillAnimation = this.animators.getSwapAnimation();
      fillAnimation.setValues(
              selectedColor, unselectedColor,
              stroke, padding
      );

      fillAnimation.setDuration(duration);

      if (animating) {
         fillAnimation.scaleTo(progress);
      } else {
         fillAnimation.start();
      }

      this.animator = fillAnimation;
   }

   /**
    * Progress is passed unchanged to scaleTo, and later calls stay in this mode until reset.
    */
   public void playProgress(float progress) {
      this.animating = true;
      this.progress = progress;

      startAnimationByType();
   }

   public final void startScale() {
      int unselectedColor = this.config.getWidth();
      int selectedColor = this.config.getSize();
      int stroke = this.config.getPadding();
      // getAlpha supplies the float last argument for the ColorAnimation2 taken from
      // getColorAnimation.
      float width = this.config.getAlpha();

      long duration = this.config.getAnimationDuration();

      ColorAnimation2 colorAnimation = this.animators.getColorAnimation();
      colorAnimation.setValues(
              selectedColor, unselectedColor,
              stroke, width
      );

      colorAnimation.setDuration(duration);

      if (animating) {
         colorAnimation.scaleTo(progress);
      } else {
         colorAnimation.start();
      }

      this.animator = colorAnimation;
   }

   public final void startScaleDown() {
      int width = this.config.getWidth();
      int height = this.config.getSize();
      int padding = this.config.getPadding();
      float readLevel = this.config.getAlpha();

      long duration = this.config.getAnimationDuration();

      ScaleAnimationHolder scaleAnimation = this.animators.getSlideAnimation();
      // The getSize value is passed before the getWidth value, followed by padding and the
      // getAlpha level.
      scaleAnimation.setValues(height, width, padding, readLevel);
      scaleAnimation.setDuration(duration);

      if (animating) {
         scaleAnimation.scaleTo(progress);
      } else {
         scaleAnimation.start();
      }

      this.animator = scaleAnimation;
   }

   public final void startSlide() {
      // Positions are chosen and converted as in startDrop; slide and swap differ only in which
      // animator receives the two coordinates.
      int radiusPx = this.config.isInteractive()
              ? this.config.getAnimationRadius()
              : this.config.getSelectedPadding();

      int unselectedDot = this.config.isInteractive()
              ? this.config.getCornerRadius()
              : this.config.getAnimationRadius();

      radiusPx = SizeUtils.getCoordinate(this.config, radiusPx);
      unselectedDot = SizeUtils.getCoordinate(this.config, unselectedDot);
      long duration = this.config.getAnimationDuration();

      // The CoordinateAnimator comes from getFillAnimation and takes the two converted
      // coordinates.
      CoordinateAnimator slideAnimation = this.animators.getFillAnimation();
      slideAnimation.setCoordinates(radiusPx, unselectedDot);
      slideAnimation.setDuration(duration);

      if (animating) {
         slideAnimation.scaleTo(progress);
      } else {
         slideAnimation.start();
      }

      this.animator = slideAnimation;
   }

   public final void startSwap() {
      int radiusPx = this.config.isInteractive()
              ? this.config.getAnimationRadius()
              : this.config.getSelectedPadding();

      int unselectedDot = this.config.isInteractive()
              ? this.config.getCornerRadius()
              : this.config.getAnimationRadius();

      radiusPx = SizeUtils.getCoordinate(this.config, radiusPx);
      unselectedDot = SizeUtils.getCoordinate(this.config, unselectedDot);
      long duration = this.config.getAnimationDuration();

      // Swap drives the ScaleDownAnimation returned by getScaleDownAnimation.
      ScaleDownAnimation swapAnimation = this.animators.getScaleDownAnimation();
      swapAnimation.setCoordinates(radiusPx, unselectedDot);
      swapAnimation.setDuration(duration);

      if (animating) {
         swapAnimation.scaleTo(progress);
      } else {
         swapAnimation.start();
      }

      this.animator = swapAnimation;
   }

   public final void startThinWorm() {
      int radiusPx = this.config.isInteractive()
              ? this.config.getAnimationRadius()
              : this.config.getSelectedPadding();

      int unselectedDot = this.config.isInteractive()
              ? this.config.getCornerRadius()
              : this.config.getAnimationRadius();

      int fromCoordinate = SizeUtils.getCoordinate(this.config, radiusPx);
      int toCoordinate = SizeUtils.getCoordinate(this.config, unselectedDot);

      // Direction is decided on the raw positions, not on the coordinates.
      boolean selectingLeft = false;

      // radiusPx 2 and unselectedDot 3 make selectingLeft true, while equal values leave it false.
      if (unselectedDot > radiusPx) {
         selectingLeft = true;
      }

      int padding = this.config.getPadding();
      long duration = this.config.getAnimationDuration();

      // ThinWorm gets the same four values as the worm type, with setDuration2 for the duration.
      ProgressAnimator progressAnimator = this.animators.getThinWormAnimation();
      progressAnimator.update(fromCoordinate, toCoordinate, padding, selectingLeft);
      progressAnimator.setDuration2(duration);

      if (animating) {
         progressAnimator.scaleTo(progress);
      } else {
         progressAnimator.start();
      }

      this.animator = progressAnimator;
   }

   public final void startWorm() {
      int radiusPx = this.config.isInteractive()
              ? this.config.getAnimationRadius()
              : this.config.getSelectedPadding();

      int unselectedDot = this.config.isInteractive()
              ? this.config.getCornerRadius()
              : this.config.getAnimationRadius();

      int fromCoordinate = SizeUtils.getCoordinate(this.config, radiusPx);
      int toCoordinate = SizeUtils.getCoordinate(this.config, unselectedDot);

      // Direction is decided on the raw positions, not on the coordinates.
      boolean selectingLeft = false;

      if (unselectedDot > radiusPx) {
         selectingLeft = true;
      }

      int padding = this.config.getPadding();
      long duration = this.config.getAnimationDuration();

      // update returns the worm animation and setDuration2 returns it as an AnimatorWrapper, so
      // one chain configures it; startThinWorm does the same in separate calls.
      AnimatorWrapper progressAnimator = this.animators.getWormAnimation()
              .update(fromCoordinate, toCoordinate, padding, selectingLeft)
              .setDuration2(duration);

      if (animating) {
        progressAnimator.scaleTo(progress);
      } else {
        progressAnimator.start();
      }

      this.animator = progressAnimator;
   }
}
