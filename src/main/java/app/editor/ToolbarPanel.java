/*
 * Runs a toolbar of four buttons whose state starts from stored values: the level from the
 * MotionSticker sticker count, the timer mode from MotionSticker, and the two toggles from
 * PrefsManager. A click cycles the level from 0 to 5, flips the enabled or outline toggle, or
 * steps the timer. Each click refreshes its button and tells the optional listener. show and hide
 * attach this object to their animator at start and detach it when the animation ends, sliding the
 * panel 20 pixels while fading it.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Toolbar with level, enabled, outline and timer buttons. It slides and fades in and out, and
 * stores each choice in MotionSticker or PrefsManager.
 */
public class ToolbarPanel implements View.OnClickListener, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
   public ValueAnimator showAnimator;
   public ValueAnimator hideAnimator;
   public View panel;
   public View levelButton;
   public View enabledButton;
   public View outlineButton;
   public View timerButton;
   public ImageView levelIcon;
   public ImageView timerIcon;
   /**
    * Read from PrefsManager in the constructor; clicks toggle it but do not write it back here.
    */
   public boolean enabled;
   public boolean outlineEnabled;
   public Context context;
   public ToolbarListener listener;
   /**
    * Kept between 0 and 5 by clicks; setLevel turns it into a face-tracking confidence of 0.1 per
    * step.
    */
   public int level;
   public final TextView timerLabel;
   /**
    * One of 0, 3, 5 or 10 when stepped by cycleTimerMode; any other stored value is shown as off.
    */
   public int timerMode;

   public interface ToolbarListener {
      void onOutlineChanged(boolean enabled);

      void onEnabledChanged(boolean enabled);

      void onTimerChanged(int timerMode);

      void onLevelChanged(int level, int currentLevel);
   }

   public int getLevel() {
      return this.level;
   }

   public int getTimerMode() {
      return this.timerMode;
   }

   // Steps the countdown through off -> 3s -> 5s -> 10s -> off and stores it.
   public final void cycleTimerMode() {
      // A value outside the cycle, such as 7, stays unchanged but is still written to
      // MotionSticker.
      switch(this.timerMode) {
      case 0:
         this.timerMode = 3;
         break;
      case 1:
      case 2:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      default:
         break;
      case 3:
         this.timerMode = 5;
         break;
      case 5:
         this.timerMode = 10;
         break;
      case 10:
         this.timerMode = 0;
      }

      MotionSticker.getInstance().setTimerMode(this.timerMode);
   }

   public ToolbarPanel(View panel, ToolbarListener listener) {
      this.level = MotionSticker.getInstance().getStickerCount();
      this.enabled = false;
      this.outlineEnabled = PrefsManager.getInstance().isBlurCornerOn();
      this.panel = panel;
      this.context = panel.getContext();
      this.listener = listener;
      // Both animators run for 200 ms between -20 and 0, and onAnimationUpdate uses the value as
      // the vertical translation in pixels.
      this.showAnimator = ValueAnimator.ofFloat(new float[]{-20.0F, 0.0F}).setDuration(200L);
      this.hideAnimator = ValueAnimator.ofFloat(new float[]{0.0F, -20.0F}).setDuration(200L);
      this.outlineButton = this.panel.findViewById(R.id.outlineButton);
      this.enabledButton = this.panel.findViewById(R.id.enabledButton);
      this.levelButton = this.panel.findViewById(R.id.levelButton);
      this.levelIcon = (ImageView)this.panel.findViewById(R.id.levelIcon);
      this.timerButton = this.panel.findViewById(R.id.timerButton);
      this.timerIcon = (ImageView)this.panel.findViewById(R.id.timerIcon);
      this.timerLabel = (TextView)this.panel.findViewById(R.id.timerLabel);
      this.timerButton.setOnClickListener(this);
      this.outlineButton.setOnClickListener(this);
      this.enabledButton.setOnClickListener(this);
      this.levelButton.setOnClickListener(this);
      this.levelButton.setOnLongClickListener(new View.OnLongClickListener() {
         // A long press switches between level 0 and level 2, and the listener receives the new
         // level as both arguments.
         public boolean onLongClick(View view) {
            if (ToolbarPanel.this.level > 0) {
               ToolbarPanel.this.level = 0;
            } else {
               ToolbarPanel.this.level = 2;
            }

            ToolbarPanel.this.setLevel(ToolbarPanel.this.level);
            if (ToolbarPanel.this.listener != null) {
               ToolbarPanel.this.listener.onLevelChanged(ToolbarPanel.this.level, ToolbarPanel.this.level);
            }

            return true;
         }
      });
      // enabled is read from PrefsManager here, replacing the false set above, before the button
      // shows it.
      this.enabled = PrefsManager.getInstance().isFilterShadowOn();
      this.enabledButton.setSelected(this.enabled);
      // setLevel also writes the level back to PrefsManager and updates the face-tracking
      // confidence, so building the panel already has these effects.
      this.setLevel(this.level);
      this.outlineButton.setSelected(this.outlineEnabled);
      this.timerMode = MotionSticker.getInstance().getTimerMode();
      this.updateTimerView();
   }

   public final void updateTimerView() {
      // The active colour is set first and only the off branches replace it, so 3s, 5s and 10s
      // keep it.
      this.timerLabel.setTextColor(Color.parseColor("#AD58D1"));
      switch(this.timerMode) {
      case 0:
         this.timerIcon.setImageResource(R.drawable.timerOff);
         this.timerLabel.setTextColor(Color.parseColor("#FF4A4A4A"));
         this.timerLabel.setText("off");
         break;
      case 1:
      case 2:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      default:
         this.timerIcon.setImageResource(R.drawable.timerOff);
         this.timerLabel.setTextColor(Color.parseColor("#FF4A4A4A"));
         this.timerLabel.setText("off");
         break;
      case 3:
         this.timerIcon.setImageResource(R.drawable.timer3s);
         this.timerLabel.setText("3s");
         break;
      case 5:
         this.timerIcon.setImageResource(R.drawable.timer5s);
         this.timerLabel.setText("5s");
         break;
      case 10:
         this.timerIcon.setImageResource(R.drawable.timer10s);
         this.timerLabel.setText("10s");
      }

   }

   public final void setLevel(int newLevel) {
      // Level 3 sets a confidence of 0.3; values outside 0 to 5 show the level-0 icon but are
      // still stored and applied.
      FaceTrackManager.getInstance().setConfidence(0.1F * (float)newLevel);
      switch(newLevel) {
      case 0:
         this.levelIcon.setImageResource(R.drawable.level0);
         break;
      case 1:
         this.levelIcon.setImageResource(R.drawable.level1);
         break;
      case 2:
         this.levelIcon.setImageResource(R.drawable.level2);
         break;
      case 3:
         this.levelIcon.setImageResource(R.drawable.level3);
         break;
      case 4:
         this.levelIcon.setImageResource(R.drawable.level4);
         break;
      case 5:
         this.levelIcon.setImageResource(R.drawable.level5);
         break;
      default:
         this.levelIcon.setImageResource(R.drawable.level0);
      }

      this.level = newLevel;
      View button = this.levelButton;
      boolean selected;
      // The button reads as selected for any level above 0.
      if (this.level > 0) {
         selected = true;
      } else {
         selected = false;
      }

      button.setSelected(selected);
      PrefsManager.getInstance().setCurButLevel(this.level);
   }

   public void show() {
      // Listeners are attached for each run and removed in onAnimationEnd, so they do not stay on
      // the animator between runs.
      this.panel.setVisibility(View.VISIBLE);
      this.showAnimator.addListener(this);
      this.showAnimator.addUpdateListener(this);
      this.showAnimator.start();
   }

   public void hide() {
      // Hiding a panel that is not visible does nothing, so no animation starts.
      if (this.panel.getVisibility() != View.VISIBLE) {
         return;
      }

      this.hideAnimator.addListener(this);
      this.hideAnimator.addUpdateListener(this);
      this.hideAnimator.start();
   }

   public void onAnimationStart(Animator animator) {
   }

   public void onAnimationEnd(Animator animator) {
      // Any animator other than the hide animator is treated as the show animator. Only a finished
      // show reports the stats event, and only a finished hide makes the panel GONE.
      if (this.hideAnimator.equals(animator)) {
         this.panel.setVisibility(View.GONE);
         this.hideAnimator.removeListener(this);
         this.hideAnimator.removeUpdateListener(this);
      } else {
         this.showAnimator.removeListener(this);
         this.showAnimator.removeUpdateListener(this);
         StatsReporter.getInstance(this.context).reportEvent("ms_cpc", "ms_cpsps");
      }

   }

   public void onAnimationCancel(Animator animator) {
   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationUpdate(ValueAnimator animator) {
      // Halfway through show the panel sits at -10 with alpha 0.5; hide follows the same path in
      // reverse, fading from 1 to 0.
      float fraction = animator.getAnimatedFraction();
      float translation = (Float)animator.getAnimatedValue();
      this.panel.setTranslationY(translation);
      if (this.showAnimator.equals(animator)) {
         this.panel.setAlpha(fraction);
      } else {
         this.panel.setAlpha(1.0F - fraction);
      }

   }

   public void onClick(View view) {
      if (view.equals(this.levelButton)) {
         // From level 5 the next click wraps to 0, and since setLevel stores nextLevel first, both
         // listener arguments are equal.
         int nextLevel = this.level + 1;
         if (nextLevel >= 6) {
            nextLevel = 0;
         }
         this.setLevel(nextLevel);
         if (this.listener != null) {
            this.listener.onLevelChanged(nextLevel, this.level);
         }
      } else if (view.equals(this.enabledButton)) {
         boolean toggled = this.enabled ^ true;
         this.enabled = toggled;
         this.enabledButton.setSelected(toggled);
         if (this.listener != null) {
            this.listener.onEnabledChanged(this.enabled);
         }
      } else if (view.equals(this.outlineButton)) {
         boolean toggled = this.outlineEnabled ^ true;
         this.outlineEnabled = toggled;
         this.outlineButton.setSelected(toggled);
         if (this.listener != null) {
            this.listener.onOutlineChanged(this.outlineEnabled);
         }
      } else if (view.equals(this.timerButton)) {
         // The mode is stepped and stored before the view is refreshed and the listener receives
         // the new value.
         this.cycleTimerMode();
         this.updateTimerView();
         if (this.listener != null) {
            this.listener.onTimerChanged(this.timerMode);
         }
      }

   }
}
