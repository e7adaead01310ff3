/*
 * Robolectric test for CircleStateView. It draws the view into a 120×120 canvas and inspects the
 * recorded arcs, circles and text, plus the clip rectangle captured by a canvas subclass. The view
 * is checked below 100% (three arcs) and at 100% (one filled disc and no arcs).
 */
package cn.normevel.android.circlestateview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CircleStateViewTest {

	/**
	 * Shared across draws and overwritten only when clipRect(RectF) is called, so a draw that
	 * never clips leaves the previous value in place.
	 */
	final RectF clip = new RectF();

	ShadowCanvas draw(CircleStateView view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean clipRect(RectF r) {
				clip.set(r);
				return super.clipRect(r);
			}
		};
		view.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void drawsRingOrDiscAndTakesSetters() {
		CircleStateView view = new CircleStateView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.progress, "30").addAttribute(R.attr.text, "30%")
				.addAttribute(R.attr.strokeWidth, "6px").addAttribute(R.attr.strokeColor, "#ff0000").build());
		int exactly = MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY);
		// Measured at an exact 120 pixels so layout and drawing work on known sizes.
		view.measure(exactly, exactly);
		assertEquals(120, view.getMeasuredHeight());
		view.layout(0, 0, 120, 120);

		ShadowCanvas c = draw(view);
		// The order follows from the setters used later: arc 0 takes the stroke colour and width,
		// arc 1 the base colour and arc 2 the progress colour.
		assertEquals(3, c.getArcPaintHistoryCount());
		assertEquals(Color.RED, c.getDrawnArc(0).paint.getColor());
		assertEquals(6f, c.getDrawnArc(0).paint.getStrokeWidth(), 0);
		assertEquals(0xffdddddd, c.getDrawnArc(1).paint.getColor());
		assertEquals(0xff9cc3ec, c.getDrawnArc(2).paint.getColor());
		// The clip spans the bottom 30% of the height: 120 − 0.30 × 120 = 84.
		assertEquals(new RectF(0, 84, 120, 120), clip);
		assertEquals("30%", c.getDrawnTextEvent(0).text);

		view.setStrokeColor(R.color.msg_mine).setStrokeWidth(10).setBaseColor(R.color.base_black)
				.setProgressColor(R.color.circle_fill).setProgress(50).redraw();
		c = draw(view);
		assertEquals(0xffd6f0c2, c.getDrawnArc(0).paint.getColor());
		assertEquals(10f, c.getDrawnArc(0).paint.getStrokeWidth(), 0);
		assertEquals(0xff222222, c.getDrawnArc(1).paint.getColor());
		assertEquals(0xff4a90d9, c.getDrawnArc(2).paint.getColor());
		// At progress 50, the top is 120 − 0.50 × 120 = 60.
		assertEquals(60f, clip.top, 0);

		view.setFillColor(R.color.msg_reply).setTextColor(R.color.msg_mine).setText("完").setProgress(100).redraw();
		c = draw(view);
		// At 100% no arcs are drawn; instead a disc is drawn with a radius of 60, half the
		// 120-pixel width.
		assertEquals(0, c.getArcPaintHistoryCount());
		assertEquals(60f, c.getDrawnCircle(0).radius, 0);
		assertEquals(Color.WHITE, c.getDrawnCircle(0).paint.getColor());
		assertEquals("完", c.getDrawnTextEvent(0).text);
		// The text colour comes from msg_mine, the same resource that gave the stroke 0xffd6f0c2
		// earlier.
		assertEquals(0xffd6f0c2, c.getDrawnTextEvent(0).paint.getColor());
	}

	@Test
	public void drawsWithoutText() {
		// With no attributes, no text, and no measure pass, drawing still succeeds and records no
		// text.
		CircleStateView view = new CircleStateView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		view.layout(0, 0, 120, 120);
		assertEquals(0, draw(view).getTextHistoryCount());
	}
}
