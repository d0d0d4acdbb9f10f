/*
 * Cache key type; subclasses define equality, hashing and a successor.
 */
package app.galtador.ui;

public abstract class CacheKey<T> {
	public abstract CacheKey<T> next();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();
}
