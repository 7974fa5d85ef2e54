// Stand-in for the eftimoff pattern-lock view (the library is not served): a small working
// 3x3 pattern view drawn with Canvas, written from the app's callers.
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a pattern on a 3x3 grid that is centred in the padded view area, a square 240 dp on a
 * side unless the parent sets the size. Touching starts a new pattern, and cells are added once
 * each as the finger passes within a third of a cell from their centres. On lift, the detected
 * listener fires only if at least one cell was touched. The start listener is stored but never
 * called.
 */
public class PatternView extends View {

    /** Called when a pattern is finished: finger lifted after touching at least one cell. */
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    /** Pattern-start listener; it declares nothing, so implementing it adds no callback. */
    public interface OnPatternStartListener {
    }

    private static final int GRID = 3;
    private static final int DEFAULT_SIZE_DP = 240;

    private final List<Integer> pattern = new ArrayList<>();
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnPatternDetectedListener detectedListener;
    private OnPatternStartListener startListener;

    // Grid geometry, computed from the view size.
    private float originX;
    private float originY;
    private float cellSize;

    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cellPaint.setColor(0xFFBDBDBD);
        cellPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStrokeWidth(2 * density);
        touchedPaint.setColor(0xFF26A69A);
        touchedPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xFF26A69A);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        detectedListener = listener;
    }

    public void setOnPatternStartListener(OnPatternStartListener listener) {
        startListener = listener;
    }

    /** The touched cells in order as 1-based numbers joined by "-", "" when empty. */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.size(); i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(pattern.get(i) + 1);
        }
        return sb.toString();
    }

    /** Clears the drawn pattern. */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeGrid(w, h);
    }

    private void computeGrid(int w, int h) {
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        float side = Math.max(0, Math.min(contentW, contentH));
        cellSize = side / GRID;
        originX = getPaddingLeft() + (contentW - side) / 2;
        originY = getPaddingTop() + (contentH - side) / 2;
    }

    private float centerX(int cell) {
        return originX + (cell % GRID + 0.5f) * cellSize;
    }

    private float centerY(int cell) {
        return originY + (cell / GRID + 0.5f) * cellSize;
    }

    /** The cell whose centre is within a third of a cell from (x, y), or -1. */
    private int cellAt(float x, float y) {
        if (cellSize <= 0) {
            computeGrid(getWidth(), getHeight());
        }
        float radius = cellSize / 3;
        for (int cell = 0; cell < GRID * GRID; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= radius * radius) {
                return cell;
            }
        }
        return -1;
    }

    private void addCellAt(float x, float y) {
        int cell = cellAt(x, y);
        if (cell >= 0 && !pattern.contains(cell)) {
            pattern.add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern.
                pattern.clear();
                drawing = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addCellAt(x, y);
                fingerX = x;
                fingerY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addCellAt(x, y);
                    fingerX = x;
                    fingerY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    addCellAt(x, y);
                    invalidate();
                    performClick();
                    if (!pattern.isEmpty() && detectedListener != null) {
                        detectedListener.onPatternDetected();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellSize <= 0) {
            computeGrid(getWidth(), getHeight());
        }
        float radius = cellSize / 3;
        // Lines between touched cells, and from the last one to the finger while drawing.
        for (int i = 1; i < pattern.size(); i++) {
            int a = pattern.get(i - 1);
            int b = pattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        for (int cell = 0; cell < GRID * GRID; cell++) {
            float cx = centerX(cell);
            float cy = centerY(cell);
            if (pattern.contains(cell)) {
                canvas.drawCircle(cx, cy, radius, touchedPaint);
            } else {
                canvas.drawCircle(cx, cy, radius, cellPaint);
            }
        }
    }
}
