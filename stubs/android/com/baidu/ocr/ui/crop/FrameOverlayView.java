// Stand-in for the Baidu OCR UI FrameOverlayView (com.baidu.ocr.ui.crop): a crop frame over the
// picture; drag inside to move it, drag near a corner to resize it.
package com.baidu.ocr.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FrameOverlayView extends View {
    private final RectF frame = new RectF();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private final float grip;
    private float lastX, lastY;
    private int corner = -1; // 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 whole frame

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grip = 24 * getResources().getDisplayMetrics().density;
        shade.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(grip / 8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
    }

    public Rect getFrameRect() {
        Rect rect = new Rect();
        frame.round(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, shade);
        canvas.drawRect(0, frame.bottom, w, h, shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, shade);
        canvas.drawRect(frame, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean left = Math.abs(x - frame.left) < grip, right = Math.abs(x - frame.right) < grip;
                boolean top = Math.abs(y - frame.top) < grip, bottom = Math.abs(y - frame.bottom) < grip;
                corner = top && left ? 0 : top && right ? 1 : bottom && left ? 2 : bottom && right ? 3
                        : frame.contains(x, y) ? 4 : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                if (corner == 4) {
                    dx = Math.max(-frame.left, Math.min(dx, getWidth() - frame.right));
                    dy = Math.max(-frame.top, Math.min(dy, getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else if (corner >= 0) {
                    if (corner % 2 == 0) frame.left = Math.max(0, Math.min(x, frame.right - 2 * grip));
                    else frame.right = Math.min(getWidth(), Math.max(x, frame.left + 2 * grip));
                    if (corner < 2) frame.top = Math.max(0, Math.min(y, frame.bottom - 2 * grip));
                    else frame.bottom = Math.min(getHeight(), Math.max(y, frame.top + 2 * grip));
                }
                invalidate();
                break;
            default:
                corner = -1;
        }
        lastX = x;
        lastY = y;
        return corner >= 0 || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }
}
