/*
 * Draws a three-by-three grid of dots and turns a touch gesture into an ordered list of the dots
 * the finger crossed. A press clears the old pattern, each move adds newly reached dots, and
 * lifting the finger reports the finished list. The listener receives copies, never the live list.
 * The display mode only picks the path colour, and a new press or clearPattern resets it to
 * Correct.
 */
package com.milera.walletspasswordfreeversion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a pattern by moving a finger across them.
 */
public class LockPatternView extends View {
    private static final int CORRECT_COLOR = Color.rgb(67, 160, 71);
    private static final int WRONG_COLOR = Color.rgb(229, 57, 53);

    /**
     * Holds the cells in the order they were reached; addCellAt keeps each cell in the list at
     * most once.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True between a press and its lift or cancel; while it is set, onDraw also draws a line from
     * the last dot to the finger.
     */
    private boolean drawing;
    private float fingerX, fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    private float centerX(int column) {
        // Each dot sits in the middle of its third: for a width of 600, columns 0, 1 and 2 give
        // 100, 300 and 500.
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    // The dot under the point, or null when the point is not near enough to a dot's centre.
    private Cell cellAt(float x, float y) {
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        // The int cast truncates toward zero, so x = -50 on a 600-wide view would give column 0;
        // the sign check rejects such points, while x = 600 gives column 3 and is rejected by the
        // range check.
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return null;
        }
        // A dot reacts within 70% of a sixth of the shorter side. On a 600 by 600 view the radius
        // is 70, so (360, 300), which is 60 from the centre of cell (1,1), picks that cell, while
        // (380, 300), at 80, does not.
        float radius = Math.min(getWidth(), getHeight()) / 6f * 0.7f;
        float dx = x - centerX(column), dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? new Cell(row, column) : null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (listener != null) {
            // Fires only for the first cell of a gesture, because a press empties the list first.
            if (pattern.size() == 1) {
                listener.onPatternStart();
            }
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternCleared();
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are fed in first and in order, so a quick
                // swipe that crosses a dot between two events still picks it up.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
        }
        invalidate();
        // Returning true keeps the gesture's later move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        pathPaint.setColor(displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR);
        // Lines and selected dots share this paint. On a 600-wide view the line is 20 thick,
        // selected dots have a radius of about 43, and the others about 25.
        pathPaint.setStrokeWidth(size / 30f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = pattern.contains(new Cell(row, column));
                canvas.drawCircle(centerX(column), centerY(row), size / (selected ? 14f : 24f),
                        selected ? pathPaint : dotPaint);
            }
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One dot of the grid; two cells are equal when both row and column are.
     */
    public static class Cell {
        final int row;
        final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Cell && ((Cell) other).row == row && ((Cell) other).column == column;
        }

        @Override
        public int hashCode() {
            // Consistent with equals and distinct for each of the nine cells, from 0 for (0,0) to
            // 8 for (2,2).
            return row * 3 + column;
        }
    }
}
