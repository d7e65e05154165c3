/*
 * Provides a floating action button that the user can drag within its parent and still tap. On
 * touch down it records the raw screen point and the offset from the view's corner to that point.
 * On move it places the view at the finger position plus that offset, clamped to the parent's
 * bounds. On release it counts movement under 10 pixels on both axes as a click.
 */
package com.AlsaTec.VoiceToText_memo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovableFAB extends FloatingActionButton implements View.OnTouchListener {
    private float downRawX;
    private float downRawY;
    /**
     * The offsets are the view position minus the touch point at down, so the view keeps its grip
     * point under the finger. For example, view x 100 and touch at raw x 130 give offsetX -30, and
     * a move to raw x 180 puts the view at 150.
     */
    private float offsetX;
    private float offsetY;

    public MovableFAB(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        setupTouch();
    }

    private void setupTouch() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int eventAction = motionEvent.getAction();
        float newX;
        float newY;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();

                offsetX = view.getX() - downRawX;
                offsetY = view.getY() - downRawY;
                return true;

            case MotionEvent.ACTION_MOVE:

                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                newX = motionEvent.getRawX() + offsetX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

                newY = motionEvent.getRawY() + offsetY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

                // A zero duration moves the view at once, so it tracks the finger without lag.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;

            case MotionEvent.ACTION_UP:

                float upRawX = motionEvent.getRawX();
                float upRawY = motionEvent.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // For example, down at (200, 300) and up at (205, 296) is a click; a longer drag
                // returns true, which consumes the event so no click fires.
                if (Math.abs(upDX) < 10 && Math.abs(upDY) < 10) { //A click
                    return performClick();
                }

                return true;

            default:
                // Other actions, such as cancel, go to the button's own touch handling.
                return super.onTouchEvent(motionEvent);
        }
    }

}
