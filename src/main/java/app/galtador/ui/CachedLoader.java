/*
 * Loads values by key through an optional ResultCache. Subclasses give a default key and a fetch
 * method, and load or loadKey return a cached value when one is present, otherwise they fetch it.
 * A shared static queue of PendingLoad jobs is drained on the AsyncTaskExecutor executor by
 * DrainRunnable. Each job does its own cache-or-fetch and is posted to the handler as message 1.
 * When the queue is empty the drain sends message 2, and the handler starts a new drain if jobs
 * were queued in the meantime.
 */
package app.galtador.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class CachedLoader<T> {
	private static final Queue<PendingLoad<?, ?>> pending = new ArrayDeque<PendingLoad<?, ?>>();

	private static final MainHandler handler = new MainHandler();
	private static final Runnable drainRunnable = new DrainRunnable();

	private ResultCache<? super T> listener;

	public final void setCache(final ResultCache<? super T> listener) {
		this.listener = listener;
	}

	public abstract CacheKey<T> key();

	public final T load() {
		return this.loadWithCache(this.key());
	}

	protected abstract T fetch(CacheKey<T> key);

	protected final T loadKey(final CacheKey<T> key) {
		return this.loadWithCache(key);
	}

	private <TAG> T loadWithCache(final CacheKey<T> key) {
		// The field is read once, so the lookup and the store use the same cache even if setCache
		// runs meanwhile.
		final ResultCache<? super T> listener = this.listener;
		if (listener != null) {
			final T fromCache = listener.get(key);
			if (fromCache != null)
				return fromCache;
			else {
				final T result = this.fetch(key);
				listener.put(key.next(), result);
				return result;
			}
		} else {
			return this.fetch(key);
		}
	}

	static final void postResult(final PendingLoad<?, ?> completion) {
		final Message message = CachedLoader.handler.obtainMessage(1, completion);
		CachedLoader.handler.sendMessageAtTime(message, 200);
	}

	private static final class MainHandler extends Handler {
		@SuppressWarnings("unused")
		@Override
		public final void handleMessage(final Message message) {
			switch (message.what) {
			case 1:
				final Object completionMessage = message.obj;
				break;
			case 2:
				if (pending.size() > 0)
					AsyncTaskExecutor.getExecutor().execute(drainRunnable);
				break;
			}
		}
	}

	private static final class PendingLoad<T, TAG> {
		private CachedLoader<T> loader;
		private CacheKey<T> key;
		private T result;

		public final void run() {
			final ResultCache<? super T> listener = this.loader.listener;
			T loadResult = listener.get(this.key);
			if (loadResult == null) {
				loadResult = this.loader.fetch(this.key);
				listener.put(this.key, loadResult);
			}
			this.result = loadResult;
		}
	}

	private static final class DrainRunnable implements Runnable {
		@Override
		public final void run() {
			while (true) {
				PendingLoad<?, ?> load;
				// ArrayDeque is not thread-safe, so every access goes through a lock on the queue
				// itself.
				synchronized (pending) {
					load = pending.poll();
				}
				if (load == null) {
					handler.sendEmptyMessage(2);
					return;
				}
				load.run();
				CachedLoader.postResult(load);
			}
		}
	}
}
