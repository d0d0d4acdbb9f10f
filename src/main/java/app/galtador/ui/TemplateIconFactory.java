/*
 * Produces icon drawables by filling an IconTemplate's {icon_color} and {bg_color} placeholders
 * with hex colors. The template is loaded with the default ResultCache on the first call and
 * reused afterwards, so the URL passed to later calls is not loaded again. Load failures surface
 * as ModelException.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 
 * This factory creates icon drawables on request
 * from a template. The template is loaded once and cached.
 *
 */
public final class TemplateIconFactory
implements IconProvider.DrawableSource {

	private final Context context;
	private IconTemplate template = null;

	private DrawableProvider overrideTemplate = null;
	
	public TemplateIconFactory( Context context ) {
		
		this.context = context;
	}
	
	private IconTemplate loadTemplate( String templateUrl ) throws ModelException {
		
		IconTemplate result;
		
		if ( template == null ) {
			
			result = new IconTemplate( context );
			result.setCache( ResultCache.getDefault() );
			
			try {
				
				result.load( templateUrl );
			}
			catch ( MenuLoadException ml ) {
				
				throw new ModelException( ml );
			}
			
			template = result;
		}
		else {

			result = template;
		}

		return result;
	}

	@Override
	public final Drawable getDrawable( 
			String templateUrl, 
			int fgcolor, 
			int bgcolor ) throws ModelException {
		
		// Alpha is dropped and six hex digits are kept, so 0xFF3366CC becomes #3366cc.
		String fg = String.format( "#%06x", fgcolor & 0xffffff );
		String bg = String.format( "#%06x", bgcolor & 0xffffff );
		
		Drawable result = null;
		
		IconTemplate template = loadTemplate( templateUrl );
		// The template is reset before replacing because the same object serves every call.
		template.reset();
		template.replace( "{icon_color}", fg );
		template.replace( "{bg_color}", bg );
		
		result = ( Drawable ) template.build();
		
		return result;
	}
}
