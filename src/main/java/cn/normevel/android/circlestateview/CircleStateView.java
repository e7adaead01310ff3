/*
 * Renders a circular status indicator in a custom Android View, taking colours, text, progress and
 * stroke width from XML attributes and then from chained setters. The constructors read the
 * attributes and build every paint and rect once. onLayout then sizes the rects to the smaller
 * side of the view, and onDraw picks the solid disc or the ring-plus-progress path before
 * overlaying text. The colour setters update both the stored colour and its paint. setProgress and
 * setText only store values, so callers follow them with redraw() for the change to appear.
 */
package cn.normevel.android.circlestateview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a circle in the top-left square whose side is the smaller of width and height. At progress
 * 100 it draws a solid disc. Otherwise it draws a stroked ring, a base ring and a disc clipped to
 * fill from the bottom. Text, when set, is drawn on top in both cases.
 */
public class CircleStateView extends View {
    
    private static final String TAG = CircleStateView.class.getSimpleName();
    
    /**
     * Progress is read as a percentage: exactly this value switches onDraw to the solid disc, and
     * updateProgressClip divides by it to get the filled fraction.
     */
    private static final int MAX_PROGRESS = 100;
    
    /**
     * Square from the origin with side size; it gives the disc radius and is the starting shape of
     * the progress clip.
     */
    private RectF outerRect;
    
    /**
     * Set to the same stroke-inset bounds as ringRect in onLayout; the base ring and the progress
     * fill both draw into it.
     */
    private RectF progressRect;
    
    /**
     * Recomputed from outerRect on every progress draw, so its value between draws has no meaning.
     */
    private RectF clipRect;
    
    private RectF ringRect;
    
    /**
     * Side of the drawing square, set in onLayout and read by drawText; it is 0 until the first
     * changed layout.
     */
    private int size;

    private Paint fillPaint;
    
    /**
     * The -1 start values of the colour fields are replaced in initAttributes before any paint is
     * built.
     */
    private int fillColor = -1;
    
    private Paint baseRingPaint;
    
    private int baseColor = -1;

    private String text = null;

    private Paint textPaint;

    private int textColor = -1;

    private Paint progressPaint;

    private int progressColor = -1;
    
    private int progress = 0;
    
    private Paint strokePaint;
    
    private int strokeColor = -1;
    
    /**
     * Stays -1 when the XML attribute is absent; integer halving then gives an inset of 0 in
     * onLayout, while drawText subtracts -2 and so gains two pixels.
     */
    private int strokeWidth = -1;
    
    private Typeface typeface = null;

    public CircleStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CircleStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }
    
    /**
     * Takes a colour resource id, not a colour value; the paint is updated at once but nothing is
     * redrawn until redraw() or another invalidate.
     */
    public CircleStateView setFillColor(int resId) {
        this.fillColor = getResources().getColor(resId);
        if(this.fillPaint != null) {
            this.fillPaint.setColor(this.fillColor);
        }
        return this;
    }
    
    public CircleStateView setBaseColor(int resId) {
        this.baseColor = getResources().getColor(resId);
        if(this.baseRingPaint != null) {
            this.baseRingPaint.setColor(this.baseColor);
        }
        return this;
    }
    
    public CircleStateView setTextColor(int resId) {
        this.textColor = getResources().getColor(resId);
        if(this.textPaint != null) {
            this.textPaint.setColor(this.textColor);
        }
        return this;
    }
    
    public CircleStateView setProgressColor(int resId) {
        this.progressColor = getResources().getColor(resId);
        if(this.progressPaint != null) {
            this.progressPaint.setColor(this.progressColor);
        }
        return this;
    }
    
    public CircleStateView setStrokeColor(int resId) {
        this.strokeColor = getResources().getColor(resId);
        if(this.strokePaint != null) {
            this.strokePaint.setColor(this.strokeColor);
        }
        return this;
    }
    
    /**
     * The rects read the value on the next changed layout and drawText reads it on the next draw.
     * strokePaint takes it at once, as the colour setters do.
     */
    public CircleStateView setStrokeWidth(int width) {
    	this.strokeWidth = width;
        if(this.strokePaint != null) {
            this.strokePaint.setStrokeWidth(width);
        }
    	return this;
    }
    
    /**
     * No bounds check and no invalidate: the value is read on the next onDraw, and only exactly
     * 100 gives the solid disc.
     */
    public CircleStateView setProgress(int progress) {
    	this.progress = progress;
    	return this;
    }
    
    /**
     * A null argument clears the field, so drawText returns to the smaller text size and onDraw
     * draws the progress fill again, yet textPaint keeps the typeface it had.
     */
    public CircleStateView setTypeface(Typeface typeface) {
        this.typeface = typeface;
        if(this.textPaint != null) {
            if(typeface != null) {
                this.textPaint.setTypeface(typeface);
            }
        }
        return this;
    }
    
    public CircleStateView setTextResource(int resId) {
        this.text = getResources().getString(resId);
        return this;
    }
    
    public CircleStateView setText(String text) {
        this.text = text;
        return this;
    }
    
    public void redraw() {
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are measured independently; see measureWidth for the non-exact case.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Rects are resized only when the bounds change; they were allocated by initRects in the
        // constructor, so they are never null here.
        if(changed) {
            size = Math.min(getWidth(), getHeight());
            // Insetting by half the stroke keeps a centred stroke inside the square: size 100 and
            // stroke 10 give bounds 5..95, and the 10 px stroke then spans 0..100.
            int mLeft = strokeWidth / 2;
            int mTop = strokeWidth / 2;
            int mRight = size - strokeWidth / 2;
            int mBottom = size - strokeWidth / 2;
            progressRect.set(mLeft, mTop, mRight, mBottom);
            ringRect.set(mLeft, mTop, mRight, mBottom);
            outerRect.set(0, 0, size, size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Any value other than exactly 100, including values above it, takes the ring path.
        if(progress == MAX_PROGRESS) {
            drawFill(canvas);
        } else {
            drawStroke(canvas);
            drawBaseRing(canvas);
            // The progress fill is skipped whenever a typeface has been set, so only the stroke,
            // base ring and text appear then.
            if(typeface == null)
                drawProgress(canvas);
        }
        
        // Text is drawn last so it sits on top of whichever branch ran.
        drawText(canvas);
    }

    /**
     * Resource colours act as defaults that the styled attributes override; the paints copy
     * colours when created, so initPaints must run after both steps.
     */
    private void initAttributes(AttributeSet attrs) {
        fillColor = getResources().getColor(R.color.circle_fill);
        baseColor = getResources().getColor(R.color.circle_base);
        textColor = getResources().getColor(R.color.circle_text);
        progressColor = getResources().getColor(R.color.circle_progress);
        strokeColor = getResources().getColor(R.color.circle_stroke);
        progress = 0;
        
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleStateView);
        fillColor = array.getColor(R.styleable.CircleStateView_fillColor, fillColor);
        baseColor = array.getColor(R.styleable.CircleStateView_baseColor, baseColor);
        // There is no default here: text stays null when the attribute is absent, which makes
        // drawText return early.
        text = array.getString(R.styleable.CircleStateView_text);
        textColor = array.getColor(R.styleable.CircleStateView_textColor, textColor);
        progressColor = array.getColor(R.styleable.CircleStateView_progressColor, progressColor);
        progress = array.getInt(R.styleable.CircleStateView_progress, progress);
        strokeColor = array.getColor(R.styleable.CircleStateView_strokeColor, strokeColor);
        strokeWidth = array.getDimensionPixelSize(R.styleable.CircleStateView_strokeWidth, strokeWidth);
        // The TypedArray goes back to the system pool once every value has been read, and it must
        // not be read after this.
        array.recycle();
        
        initPaints();
    }
    
    private void initPaints() {
        createFillPaint();
        createBaseRingPaint();
        createTextPaint();
        createProgressPaint();
        createStrokePaint();
        initRects();
    }
    
    private void createFillPaint() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.fillColor);
    }
    
    private void createBaseRingPaint() {
        this.baseRingPaint = new Paint();
        this.baseRingPaint.setAntiAlias(true);
        this.baseRingPaint.setColor(this.baseColor);
    }
    
    private void createTextPaint() {
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.textColor);
    }
    
    private void createProgressPaint() {
        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setColor(this.progressColor);
    }
    
    private void createStrokePaint() {
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(strokeColor);
    }
    
    private void initRects() {
        this.outerRect = new RectF();
        this.progressRect = new RectF();
        this.clipRect = new RectF();
        this.ringRect = new RectF();
    }
    
    private void drawFill(Canvas canvas) {
        canvas.save();

        // The fill paint is rebuilt from fillColor on each call, replacing the one created in
        // initPaints.
        createFillPaint();

        final float centerX = outerRect.centerX();
        final float centerY = outerRect.centerY();

        // The radius is half the full square, so the disc is not inset by the stroke width that
        // the ring uses.
        canvas.drawCircle(centerX, centerY, outerRect.height() / 2, fillPaint);

        canvas.restore();
    }
    
    private void drawBaseRing(Canvas canvas) {
        canvas.save();
        // Drawn after drawStroke with the same bounds and the paint's default fill style, so it
        // covers the inner half of the stroked ring.
        canvas.drawArc(progressRect, 0f, 360f, false, baseRingPaint);
        canvas.restore();        
    }

    private void drawText(Canvas canvas) {
        if(text == null) {
            return;
        }
        
        // Text height is a third of the inner side: size 120 and stroke 10 give (120 - 20) / 3 =
        // 33 px, or 50 px when a typeface is set.
        int textSize = (size - strokeWidth * 2) / 3;
        
        if(typeface != null) {
            textSize = (size - strokeWidth * 2) / 2;
        }
        
        textPaint.setTextSize(textSize);
        
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.top);
        float textWidth = textPaint.measureText(text);
        float textLeft = (size - textWidth) / 2;
        // Adding textSize to the top of the centred box turns it into a baseline, because drawText
        // positions text by its baseline rather than its top.
        float textTop = (size - textHeight) / 2 + textSize;
        
        canvas.save();
        canvas.drawText(text, textLeft, textTop, textPaint);
        canvas.restore();
    }
    
    private void drawProgress(Canvas canvas) {
        updateProgressClip();
        canvas.save();
        // Clipping to the lower part of the square lets the fully drawn circle show only below
        // clipRect.top.
        canvas.clipRect(clipRect);
        canvas.drawArc(progressRect, 0f, 360f, false, progressPaint);        
        canvas.restore();
    }

    private void drawStroke(Canvas canvas) {
    	canvas.save();
        canvas.drawArc(ringRect, 0f, 360f, false, strokePaint);        
        canvas.restore();
    }
    
    private void updateProgressClip() {
        this.clipRect.left = outerRect.left;
        this.clipRect.top = outerRect.top;
        this.clipRect.right = outerRect.right;
        this.clipRect.bottom = outerRect.bottom;
        
        // lower the clip's top edge so the filled part grows from the bottom with progress
        if(progress != MAX_PROGRESS) {
            // Progress 30 with height 100 moves the top down by 0.7 * 100 = 70 px, leaving the
            // bottom 30 px. Values are not clamped: 150 lifts the top above the square, and -10
            // pushes it past the bottom, leaving an empty clip.
            clipRect.top += (1f - ((float) progress / MAX_PROGRESS)) * outerRect.height();
        }
    }
    
    private int measureWidth(int measureSpec) {
        int result = 0;
        
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        
        if(mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // For wrap_content or an unspecified spec the result is only the horizontal padding,
            // so with no padding the view measures 0 wide; AT_MOST then caps it at the parent's
            // limit.
            result = getPaddingLeft() + getPaddingRight();
            
            if(mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        
        return result;
    }
    
    private int measureHeight(int measureSpec) {
        int result = 0;
        
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        
        if(mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Same rule as measureWidth, using the vertical padding.
            result = getPaddingTop() + getPaddingBottom();
            
            if(mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        
        return result;
    }
}
