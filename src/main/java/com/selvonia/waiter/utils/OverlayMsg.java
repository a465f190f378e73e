/*
 * Each public apply method removes any earlier overlay and then adds one full-size OverlayView,
 * carrying its own message, as the root's last child; removeOverlays detaches it. The view paints
 * a translucent black layer with even-odd holes over the listed views. Its touch handler lets
 * presses inside those views' bounds fall through to them, while it consumes all other presses and
 * reports them to the callback.
 */
package com.selvonia.waiter.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays a dimming view with a message over the main layout while a table is locked (bill printed,
 * checkout started, paid). The views named by id stay visible through a window each and keep their
 * touches; every other touch is swallowed and reported to the OverlayEvent.
 */
public class OverlayMsg {

    /**
     * Called once per gesture that lands outside every window, on the gesture's first (down)
     * event.
     */
    public interface OverlayEvent {
        public void onOverlayViewTouchEvent();
    }

    private OverlayEvent event;
    private OverlayView overlay;

    public OverlayMsg(OverlayEvent event) {
        this.event = event;
    }

    public void applyOverLays(int[] viewIds, int[] values, View root, Activity activity) {
        apply("Bill printed", viewIds, values, root, activity);
    }

    public void applyInitiateCheckoutOverLays(int[] viewIds, int[] values, View root, Activity activity) {
        apply("Guest started checkout", viewIds, values, root, activity);
    }

    public void applyPaymentDoneOverLays(int[] viewIds, int[] values, View root, Activity activity) {
        apply("Payment done", viewIds, values, root, activity);
    }

    /**
     * Leaves the views alone when no overlay is attached or it was already detached, and clears
     * the reference in every case.
     */
    public void removeOverlays(Activity activity) {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    private void apply(String message, int[] viewIds, int[] values, View root, Activity activity) {
        removeOverlays(activity);
        // root must be a ViewGroup. As its last child the overlay is drawn above the other
        // children and is offered touches before them.
        overlay = new OverlayView(activity, message, viewIds, values, root);
        ((ViewGroup) root).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * values pairs one shape with each id: 0 a circle, 2 a rectangle.
     */
    private class OverlayView extends TextView {
        private final int[] viewIds;
        private final int[] values;
        private final View root;
        private final Paint dim = new Paint();

        OverlayView(Context context, String message, int[] viewIds, int[] values, View root) {
            super(context);
            this.viewIds = viewIds;
            this.values = values;
            this.root = root;
            dim.setColor(Color.argb(170, 0, 0, 0));
            setText(message);
            setTextColor(Color.WHITE);
            setTextSize(22);
            setGravity(Gravity.CENTER);
        }

        /**
         * The place of the view with that id, in this overlay's coordinates; null when absent.
         */
        private Rect windowOf(int id) {
            View view = root.findViewById(id);
            // Views that are GONE or INVISIBLE get no window, so they stay dimmed and their
            // touches are swallowed.
            if (view == null || view.getVisibility() != View.VISIBLE) {
                return null;
            }
            int[] viewAt = new int[2];
            int[] rootAt = new int[2];
            view.getLocationInWindow(viewAt);
            root.getLocationInWindow(rootAt);
            // Offsets are taken against root's top-left corner. For example, a view at (300, 500)
            // in the window under a root at (0, 80) gives a window starting at (300, 420).
            int left = viewAt[0] - rootAt[0];
            int top = viewAt[1] - rootAt[1];
            return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            // Even-odd filling leaves unpainted every point covered by the full rectangle plus one
            // shape, which cuts the holes. Where two shapes overlap, the point is covered three
            // times and is dimmed again.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // values must be at least as long as viewIds. Positions are recomputed on each draw,
            // so the holes follow views that have moved.
            for (int i = 0; i < viewIds.length; i++) {
                Rect rect = windowOf(viewIds[i]);
                if (rect == null) {
                    continue;
                }
                if (values[i] == 0) {
                    // Any value other than 0 takes the rectangle branch. The radius is half the
                    // larger side, so a 100 by 40 view gets a circle of radius 50 that reaches
                    // past its top and bottom.
                    path.addCircle(rect.exactCenterX(), rect.exactCenterY(),
                            Math.max(rect.width(), rect.height()) / 2f, Path.Direction.CW);
                } else {
                    path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, dim);
            // The message is drawn after the dim layer, so it sits on top of it.
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            for (int id : viewIds) {
                Rect rect = windowOf(id);
                // The hit test uses the view's bounding rectangle even where a circle is drawn, so
                // a press in a corner outside the circle still goes through.
                if (rect != null && rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    // Returning false lets the parent offer the event to the views below the
                    // overlay.
                    return false;
                }
            }
            // Returning true on the down event keeps the rest of the gesture here, and only that
            // down event reports, so a tap calls back once.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                event.onOverlayViewTouchEvent();
            }
            return true;
        }
    }
}
