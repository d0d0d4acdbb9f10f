package app.galtador.ui;

import android.content.Context;
import android.content.res.Resources;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.security.InvalidParameterException;

/**
 * 
 * Utility class to somehow access resources by name.
 * Some helper functions are used to get resources for
 * arbitrary names, including some optimizations to minimize
 * lookup-misses and retries.
 * 
 */
public class ResourceNames {

	/** cached, constant package prefix */
	private static String cachedPackageName = null;

	/**
	 * The package name is taken from the first context passed and reused for every later call.
	 */
	public static String getResourcePackageName(Context ctx) {

		if (null == cachedPackageName) {
			cachedPackageName = ctx.getResources().getResourcePackageName(R.id.galtador_dummy_pname_retrieval);
		}

		return cachedPackageName;
	}

	/**
	 * Returns the locale as defined in the resources,
	 * or "galtador_locale" if none is defined.
	 */
	public static CharSequence getLocaleName(Context ctx) {

		// determine the current locale from the corresponding
		// string resource defined in the current project
		final String identifier = "galtador_locale";

		// If no galtador_locale string exists, the identifier itself is returned.
		CharSequence locale = identifier;
		int textId = ctx.getResources().getIdentifier(identifier, "string", getResourcePackageName(ctx));

		if (0 != textId) {

			locale = ctx.getResources().getText(textId);
		}

		return locale;
	}

	/**
	 * looks up the string asset resource from the given resource name fragments.
	 * dashes are removed from the fragments.
	 * allows / prefers some strict lookup on unknown input strings
	 * (language codes).
	 */
	public static String getStringByName(Context ctx, CharSequence... fragments) {

		// minArgs equals the fragment count, so only the full name is tried and nothing is
		// shortened.
		return getStringByMinArgs(ctx, fragments.length, fragments);
	}

	/**
	 * looks up the string asset resource from the given resource name fragments.
	 * dashes are removed from the fragments.
	 * allows / prefers some strict lookup on unknown input strings
	 * (language codes).
	 */
	public static String getStringByMinArgs(Context ctx, int minArgs, CharSequence... fragments) {

		String result = null;

		// Returns null when no name matches.
		int resId = findResourceIdMin(ctx, "string", minArgs, fragments);
		if (0 != resId) {

			result = ctx.getString(resId);
		}

		return result;
	}

	public static int findResourceId(Context ctx, String kind, CharSequence... fragments) {

		return findResourceIdMin(ctx, kind, fragments.length, fragments);
	}

	/**
	 * Find a resource id by trying to match joined name segments. They are processed
	 * in reading direction and the name is shortened in reverse direction.
	 * For example, the fragments "app", "pt", "BR" will be processed in the following order:
	 * "app_pt_BR" -> "app_pt" -> "app", using no fewer than minArgs fragments.
	 * Returns zero if no resource matches.
	 */
	public static int findResourceIdMin(Context ctx, String kind, int minArgs, CharSequence... fragments) {

		// minArgs must lie between 1 and fragments.length.
		if (minArgs <= 0)
			throw new InvalidParameterException("min < 1");
		if (minArgs > fragments.length)
			throw new InvalidParameterException("min > argcount");

		// Ensures cachedPackageName is set before the field is read below.
		getResourcePackageName(ctx);
		Resources resources = ctx.getResources();
		String pkg = cachedPackageName;

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < fragments.length; i++) {

			if (i > 0) {

				builder.append('_');
			}

			// Dashes are removed inside fragments, so "pt-BR" becomes "ptBR".
			String frag = stripDashes(fragments[i]);
			builder.append(frag);
		}

		int length = builder.length();

		int result = 0;
		for (int i = fragments.length; i >= minArgs; i--) {

			String name = builder.substring(0, length);
			// getIdentifier returns 0 on a miss.
			result = resources.getIdentifier(name, kind, pkg);
			if (0 != result) {
				break;
			}

			// Removes the last fragment and its underscore. For example, "app_pt_BR" (9 chars)
			// minus "BR" and "_" gives 6 chars, "app_pt".
			length -= stripDashes(fragments[i - 1]).length() + 1;
		}

		return result;
	}

	private static String stripDashes(CharSequence fragment) {

		return fragment.toString().replace("-", "");
	}
}
