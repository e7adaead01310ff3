package cn.normevel.android.circlestateview;

public class StyleableRes {
    public static final int[] CircleStateView = R.styleable.CircleStateView;
    public static final int CircleStateView_fillColor = R.styleable.CircleStateView_fillColor;
    public static final int CircleStateView_baseColor = R.styleable.CircleStateView_baseColor;
    public static final int CircleStateView_text = R.styleable.CircleStateView_text;
    public static final int CircleStateView_textColor = R.styleable.CircleStateView_textColor;
    public static final int CircleStateView_progressColor = R.styleable.CircleStateView_progressColor;
    public static final int CircleStateView_progress = R.styleable.CircleStateView_progress;
    public static final int CircleStateView_strokeColor = R.styleable.CircleStateView_strokeColor;
    public static final int CircleStateView_strokeWidth = R.styleable.CircleStateView_strokeWidth;
}
