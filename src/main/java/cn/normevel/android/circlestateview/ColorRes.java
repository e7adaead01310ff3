package cn.normevel.android.circlestateview;

public class ColorRes {
    public static final int fillColor = R.color.circle_fill;
    public static final int baseColor = R.color.circle_base;
    public static final int textColor = R.color.circle_text;
    public static final int progressColor = R.color.circle_progress;
    public static final int strokeColor = R.color.circle_stroke;
}
