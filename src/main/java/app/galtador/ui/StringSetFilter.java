/*
 * Membership test over an optional string set; with no set, every value is reported absent.
 */
package app.galtador.ui;

import java.util.Set;

public final class StringSetFilter {
	
	private Set<String> values;

	public StringSetFilter(final Set<String> values) {
		super();
		this.values = values;
	}
	
	public final boolean contains(final String value) {
		return (this.values == null) ? false : this.values.contains(value);
	}
}
