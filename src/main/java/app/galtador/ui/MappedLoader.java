/*
 * Builds a loader whose values are derived from another loader's values, with load(I) mapping each
 * source value to an output. Its keys wrap a source key together with the source's class. fetch
 * unwraps the key, loads the inner key through the source's cache path and maps the result.
 */
package app.galtador.ui;

public abstract class MappedLoader<I, O, B extends CachedLoader<I>> extends CachedLoader<O> {
	private final B source;
	private final MappedKey<I, O, B> keyCache;
	
	public MappedLoader(final B source, final Class<B> type) {
		super();
		this.source = source;
		// The wrapper is built once here, so key() returns the same instance every time.
		this.keyCache = new MappedKey<I, O, B>(source.key(), type);
	}

	public final B getSource() {
		return this.source;
	}

	protected abstract O load(I input);

	@Override
	protected final O fetch(final CacheKey<O> key) {
		final MappedKey<I, O, B> mappedKey = (MappedKey<I, O, B>) key;
		return this.load(this.source.loadKey(mappedKey.key));
	}
	
	@Override
	public final CacheKey<O> key() {
		return this.keyCache;
	}
	
	private static final class MappedKey<I, O, B extends CachedLoader<I>> extends CacheKey<O> {
		final CacheKey<I> key;
		private Class<B> type;

		MappedKey(CacheKey<I> key, Class<B> type) {
			super();
			this.key = key;
			this.type = type;
		}

		@Override
		public final CacheKey<O> next() {
			return new MappedKey<I, O, B>(this.key.next(), this.type);
		}

		@Override
		public final boolean equals(final Object o) {
			if (!(o instanceof MappedKey))
				return false;
			final MappedKey<?, ?, ?> other = (MappedKey<?, ?, ?>) o;
			// Class identity is compared, so equal inner keys from different loader types stay
			// distinct.
			if (this.type != other.type)
				return false;
			return this.key.equals(other.key);
		}
		
		@Override
		public final int hashCode() {
			return 31 * this.type.hashCode() + this.key.hashCode();
		}
	}
}
