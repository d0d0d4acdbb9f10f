/*
 * Animates a view's height from a start value to an end value by rewriting its layout params on
 * each frame and requesting layout. While the size is below the larger of the two heights, the
 * padding on one side chosen by state can shrink by the shortfall. The original padding is
 * captured once in the constructor and restored on the last frame.
 */
package app.galtador.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {

  @SuppressWarnings("unused")
  private static final String LOG_TAG = ExpandCollapseAnimation.class.getSimpleName();


  private final View view;
  private final int startHeight;
  private final int endHeight;
  private final int maxHeight;
  private final boolean isVertical;
  private final android.view.ViewGroup.LayoutParams layoutParams;

  private int heightDelta;
  /**
   * Side chosen for padding changes: 0 leaves the padding alone, and 1 to 4 pick left, top, right
   * or bottom.
   */
  private int state = 0;

  private final int paddingLeft;
  private final int paddingTop;
  private final int paddingRight;
  private final int paddingBottom;

  public ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
    this.view = view;
    this.startHeight = startHeight;
    this.endHeight = endHeight;
    this.maxHeight = Math.max(startHeight, endHeight);
    this.heightDelta = endHeight - startHeight;
    this.isVertical = true;
    this.layoutParams = this.view.getLayoutParams();

    paddingLeft = view.getPaddingLeft();
    paddingTop = view.getPaddingTop();
    paddingRight = view.getPaddingRight();
    paddingBottom = view.getPaddingBottom();

    // The start height is applied at once so the view does not show its old size before the first
    // frame. The view must already have layout params.
    this.layoutParams.height = startHeight;
  }

  public final void finish() {
    state = 4;
  }

  // Shifts the padding on the side selected by state while the view is smaller than maxHeight.
  private void applyPadding(int delta) {
    if (state == 0) return;

    int left = paddingLeft;
    int top = paddingTop;
    int right = paddingRight;
    int bottom = paddingBottom;
    if (delta < 0) {
      switch (state) {
        case 1:
          left += delta;
          break;
        case 2:
          top += delta;
          break;
        case 3:
          right += delta;
          break;
        case 4:
          bottom += delta;
          break;
      }
    }
    view.setPadding(left, top, right, bottom);
  }

  public final void reset() {
    applyPadding(0);
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // With start 0, end 200 and time 0.25 the size is 50, and the padding then shifts by 50 - 200
    // = -150.
    int size = Math.round(heightDelta * interpolatedTime) + startHeight;

    if (this.isVertical) {
      layoutParams.height = size;
    } else {
      layoutParams.width = size;
    }

    if (interpolatedTime >= 1.0f) {
      applyPadding(0);
    } else {
      applyPadding(size - maxHeight);
    }

    view.requestLayout();
  }

  @Override
  public boolean willChangeBounds() {
    return true;
  }
}
