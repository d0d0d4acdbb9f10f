/*
 * Draws a vertical progress bar on a white rectangle. The part above a progress point is filled
 * with the active color and the rest with the inactive resource color. An overlay drawable is then
 * drawn, scaled to the width, at a fixed top margin. Progress is mapped piecewise: its first third
 * covers the margin above the overlay, and the remaining two thirds cover the height below it.
 */
package app.galtador.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * 
 * "3val" colored line progress
 * draws a monochrome line (using the setted color) on a white background.
 *
 */

public class LineProgressDrawable extends ShapeDrawable {
	
	private Drawable overlay;
	
	private float overlayTopMargin;
	private int inactiveColor;
	private int activeColor;

	/** normalized from 0 to 1 */
	private float progress = 0;
	
	public LineProgressDrawable( Resources res, int activeColor ) {

		super( new RectShape() );
		
		overlay = res.getDrawable( R.drawable.line_progress_overlay );
		overlayTopMargin = res.getDimension( R.dimen.line_progress_overlay_top_margin );
		
		int width = overlay.getIntrinsicWidth();
		int height = overlay.getIntrinsicHeight();
		// The bounds are centred vertically on y = 0, so after the later translate by the top
		// margin, the overlay's middle sits on the margin line. An odd height puts the extra pixel
		// below.
		overlay.setBounds( 0, -height / 2, width, height - height / 2 );
		
		inactiveColor = res.getColor( R.color.event_progress_inactive );
		
		getPaint().setColor( Color.WHITE  );
		
		this.activeColor = activeColor;
	}
	
	@Override
	public void onDraw( Shape shape, Canvas canvas, Paint paint ) {
		
		super.onDraw( shape, canvas, paint );
		
		int origColor = paint.getColor();

		float point = 0;
		
		float progress = this.progress;
		// With a margin of 30 and a height of 120, progress 1/6 gives a point of 15. Progress 2/3
		// gives 30 + (1/3) * 90 / (2/3) = 75.
		if ( progress < 1f / 3f ) 
			
			point = overlayTopMargin * progress / ( 1f / 3f );
		
		else 
			
			point = overlayTopMargin + 
			( progress - 1f / 3f ) * ( shape.getHeight() - overlayTopMargin ) / ( 1f - 1f / 3f );
		
		// At full progress no inactive area is drawn, and at zero progress no active area is
		// drawn.
		if ( progress < 1 ) {
			
			paint.setColor( inactiveColor );
			canvas.drawRect( 
					0, point,
					shape.getWidth(), shape.getHeight(),
					paint );
		}
		
		if ( progress > 0 ) {

			paint.setColor( activeColor );
			canvas.drawRect( 
					0, 0,
					shape.getWidth(), point,
					paint );
		}
		
		float scale =shape.getWidth() / overlay.getBounds().width();

		canvas.translate( 0, overlayTopMargin );
		canvas.scale( scale, scale, 0, 0 );
		overlay.draw( canvas );
		
		// The paint belongs to the shape drawable, so its original color is put back after
		// drawing.
		paint.setColor( origColor );
	}
	
	public final void setProgress( float progress ) {
		
		// The value is clamped to the range 0 to 1, and only a real change triggers a redraw.
		progress = Math.min( 1, Math.max( 0, progress ) );
		
		if ( progress != this.progress ) {

			this.progress = progress;
			invalidateSelf( );
		}
	}
}
