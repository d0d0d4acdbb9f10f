/*
 * Keeps the last four position samples in a ring buffer. On computeVelocity it derives x and y
 * velocities in units per second from the samples within 200 ms of the newest one. Each sample is
 * measured against the oldest kept sample and folded into a running average. Callers add samples,
 * call computeVelocity, then read the getters; reset forgets the samples and zeroes the result.
 */
package app.galtador.ui;

/**
 * Estimates the x and y velocity (per second) from the last
 * four position samples within 200 ms.
 */
public final class VelocityTracker {

	private float xs[] = new float[4];
	private float ys[] = new float[4];
	private long times[] = new long[4];
	private float velocityX = 0, velocityY = 0;
	private int head = 0;
	private int count = 0;
	
	public final void addSample( float x, float y, long time ) {
		
		if ( count < 4 )
			count++;
		// head always points at the newest sample, and once count reaches 4 the oldest slot is
		// overwritten.
		head = ( head + 1 ) % 4;
		xs[head] = x;
		ys[head] = y;
		times[head] = time;
	}
	
	public final void reset() {
		count = 0;
		velocityX = velocityY = 0;
	}
	
	private int oldestIndex() {
		// For example, head 1 with count 3 gives (1 - 3 + 1 + 4) % 4 = 3, the slot written two
		// samples before head.
		return ( head - count + 1 + 4 ) % 4;
	}
	
	public final float getVelocityX() {
		return velocityX;
	}

	public final float getVelocityY() {
		return velocityY;
	}
	
	public final void computeVelocity( ) {
		
		if ( count > 1 ) {
			
			long times[] = this.times;
			float xs[] = this.xs;
			float ys[] = this.ys;

			// only use samples the last 200ms
			long MAX_SAMPLE_TIMEDELTA = 200L;
			long limit = times[head] - MAX_SAMPLE_TIMEDELTA;

			int tailIndex = oldestIndex();
			int count = this.count;
			// Stale samples are dropped for good by lowering this.count, which also changes the
			// result of the oldestIndex call just after.
			while ( times[tailIndex] < limit && count > 0 ) {

				tailIndex = ( tailIndex + 1 ) % 4;
				count--;
				this.count--;
			}

			tailIndex = oldestIndex();
			long oldestTime = times[tailIndex];
			float lastX = xs[tailIndex];
			float lastY = ys[tailIndex];

			float velocityX = 0.0f;
			float velocityY = 0.0f;

			// default startpoint
			float lastVelocityX = 0;
			float lastVelocityY = 0;
			
			for ( int i = 1; i < count; i++ ) {

				tailIndex = ( tailIndex + 1 ) % 4;
				// Each velocity is measured from the oldest kept sample, not from the previous
				// one.
				long timeDelta = times[tailIndex] - oldestTime;
				if ( timeDelta > 0 ) {

					float momentaryVelX = xs[tailIndex] - lastX;
					float momentaryVelY = ys[tailIndex] - lastY;

					// ms to s
					velocityX = momentaryVelX / timeDelta * 1000f;
					velocityY = momentaryVelY / timeDelta * 1000f;

					// always take the first samples to produce a started velocity,
					// and never add 0 velocity
					if ( 0 == lastVelocityX ) {
						
						// While the running value is still zero the new value is taken as is;
						// otherwise the two are averaged, so 100 then 300 gives 200.
						velocityX = lastVelocityX = velocityX;
					}
					else {
						
						// average cumulative
						velocityX = lastVelocityX = (lastVelocityX + velocityX) * 0.5f;
					}

					if (0 == lastVelocityY) {
						
						velocityY = lastVelocityY = velocityY;
					}
					else {
						
						velocityY = lastVelocityY = (lastVelocityY + velocityY) * 0.5f;
					}
				}
			}
			
			// ensure finity
			if ( velocityX < 0 )
				velocityX = Math.max( velocityX, -Float.MAX_VALUE );
			else
				velocityX = Math.min( velocityX, Float.MAX_VALUE );
			
			if ( velocityY < 0 )
				velocityY = Math.max( velocityY, -Float.MAX_VALUE );
			else
				velocityY = Math.min( velocityY, Float.MAX_VALUE );
			
			this.velocityX = velocityX;
			this.velocityY = velocityY;
		}
		else {
			
			// With fewer than two samples the velocity is zero.
			velocityX = velocityY = 0;
		}
	}
}
