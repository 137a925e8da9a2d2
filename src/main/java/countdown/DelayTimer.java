/*
 * Holds the self-timer setting, off or 3, 5 or 10 seconds, and reports it to a
 * CameraActionCallback. setDelaySeconds sets the state and notifies the listener at once.
 * cycleDelay only changes the state, so a caller that wants the listener told calls dispatchState
 * afterwards. getDelaySeconds and the is/has queries read the same state.
 */
package countdown;

import app.editor.CameraActionCallback;

public class DelayTimer {
    /**
     * May be null, from the constructor or after clearListener; every notifying method checks for
     * that.
     */
    public CameraActionCallback listener;

    public DELAY_TIME_STATE delayState = DELAY_TIME_STATE.NO_DELAYTIME;

    public DelayTimer(CameraActionCallback listener) {
        this.listener = listener;
    }

    public boolean isDelayFive() {
        return delayState == DELAY_TIME_STATE.DELAYTIME_FIVE;
    }

    public boolean isDelayTen() {
        return delayState == DELAY_TIME_STATE.DELAYTIME_TEN;
    }

    public boolean isDelayThree() {
        return delayState == DELAY_TIME_STATE.DELAYTIME_THREE;
    }

    /**
     * Re-sends the current state to the listener; NO_DELAYTIME goes through the default branch to
     * onDelayOff.
     */
    public void dispatchState() {
        if (listener != null) {
            switch (delayState) {
                case DELAYTIME_FIVE:
                    listener.onDelayFive();
                    break;
                case DELAYTIME_THREE:
                    listener.onDelayThree();
                    break;
                case DELAYTIME_TEN:
                    listener.onDelayTen();
                    break;
                default:
                    listener.onDelayOff();
                    break;
            }
        }
    }

    /**
     * Maps the state back to seconds, the inverse of setDelaySeconds for 3, 5 and 10. No delay
     * gives 0, so setDelaySeconds(getDelaySeconds()) keeps the state.
     */
    public int getDelaySeconds() {
        if (delayState == DELAY_TIME_STATE.DELAYTIME_TEN) {
            return 10;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_FIVE) {
            return 5;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_THREE) {
            return 3;
        } else {
            return 0;
        }
    }

    public boolean hasDelay() {
        return delayState != DELAY_TIME_STATE.NO_DELAYTIME;
    }

    /**
     * Only 10, 5 and 3 select a delay. Any other value, including 0 or a negative, turns the delay
     * off. Every branch notifies the listener, if one is set, right after setting the state.
     */
    public void setDelaySeconds(int sec) {
        if (sec == 10) {
            delayState = DELAY_TIME_STATE.DELAYTIME_TEN;
            if (listener != null) listener.onDelayTen();
        } else if (sec == 5) {
            delayState = DELAY_TIME_STATE.DELAYTIME_FIVE;
            if (listener != null) listener.onDelayFive();
        } else if (sec == 3) {
            delayState = DELAY_TIME_STATE.DELAYTIME_THREE;
            if (listener != null) listener.onDelayThree();
        }else {
            delayState = DELAY_TIME_STATE.NO_DELAYTIME;
            if (listener != null) listener.onDelayOff();
        }
    }


    /**
     * Order is off, 3, 5, 10 and back to off, so three calls from off give 10. The listener is not
     * notified.
     */
    public void cycleDelay() {
        if (delayState == DELAY_TIME_STATE.NO_DELAYTIME)
            delayState = DELAY_TIME_STATE.DELAYTIME_THREE;
        else if (delayState == DELAY_TIME_STATE.DELAYTIME_THREE)
            delayState = DELAY_TIME_STATE.DELAYTIME_FIVE;
        else if (delayState == DELAY_TIME_STATE.DELAYTIME_FIVE)
            delayState = DELAY_TIME_STATE.DELAYTIME_TEN;
        else if (delayState == DELAY_TIME_STATE.DELAYTIME_TEN)
            delayState = DELAY_TIME_STATE.NO_DELAYTIME;
    }

    /**
     * Later state changes then notify nobody; the state itself is kept.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Declaration order is not used: cycleDelay and getDelaySeconds name each constant.
     */
    public enum DELAY_TIME_STATE {
        DELAYTIME_THREE,
        DELAYTIME_FIVE,
        DELAYTIME_TEN,
        NO_DELAYTIME,
    }
}
