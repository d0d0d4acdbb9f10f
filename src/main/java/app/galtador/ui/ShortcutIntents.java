/*
 * Creates launcher intents. One asks the launcher to install a home-screen shortcut with the app's
 * name and icon. The other opens LinkStartActivity with a galtador search URI carrying a Route's
 * start and destination. parseStop reads those query parameters back into a RouteOption. It tries
 * a repository stop by id and type first, then a coordinate location, then a bare name.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.activity.tabs.LinkStartActivity;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class ShortcutIntents {
	
	public static Intent createShortcutIntent( Context ctx, Intent shortcutIntent ) {
		
		Intent intent = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT" );
		
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getResources().getString(R.string.app_name));
        intent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(ctx, R.drawable.fi_ic_launcher));

        return intent;
	}
	
	public static Intent buildSearchIntent( Route route ) {
		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme( "galtador" );
		builder.authority( "journeylink.example" );
		builder.appendEncodedPath( "search" );
		builder.appendQueryParameter( "submit", "true" );
		appendStopParams( builder, "start", route.getOption( 0 ) );
		appendStopParams( builder, "dest", route.getOption( 1 ) );
		Intent lastIntent = new Intent( Intent.ACTION_VIEW );
		lastIntent.setClass( EosApplication.getInstance(), LinkStartActivity.class );
		lastIntent.setData( builder.build() );
		
		return lastIntent;
	}
	
	/**
	 * For the prefix start, this writes start, start_lat and start_lon (only with coordinates),
	 * start_name, start_t and start_id. The name appears twice, under the bare prefix and under
	 * _name.
	 */
	private static void appendStopParams( Uri.Builder builder, String qpName, RouteOption opt ) {
		
		builder.appendQueryParameter( qpName, opt.getName() );
		
		if ( opt.getLocation().hasCoordinates() ) {
			
			builder.appendQueryParameter( qpName + "_lat", String.valueOf( opt.getLocation().getLatitude() ) );
			builder.appendQueryParameter( qpName + "_lon", String.valueOf( opt.getLocation().getLongitude() ) );
		}
		
		builder.appendQueryParameter( qpName + "_name", opt.getName() );
		builder.appendQueryParameter( qpName + "_t", String.valueOf( opt.getType() ) );
		builder.appendQueryParameter( qpName + "_id", opt.getId() );
	}
	
	public static RouteOption parseStop( Uri uri, String qpName ) {
		
		String name = uri.getQueryParameter( qpName );
		String latStr = uri.getQueryParameter( qpName + "_lat" );
		String lonStr = uri.getQueryParameter( qpName + "_lon" );
		String typeStr = uri.getQueryParameter( qpName + "_t" );
		String id = uri.getQueryParameter( qpName + "_id" );
		
		RouteOption option = null;
		
		// The repository lookup needs both id and type, and an unparsable type falls back to 0
		// instead of skipping the lookup.
		if ( id != null && typeStr != null ) {
			
			int type = 0;
			
			try {
				
				type = Integer.parseInt( typeStr );
			}
			catch ( NumberFormatException e ) {
				;
			}
			
			final StopRepository repository = StopRepository.getInstance();
			StationOption repoStop = repository.findStop( id, type );
			if ( repoStop != null )
				
				option = repoStop;
		}
		
		if ( option == null ) {
			
			if ( latStr != null && lonStr != null ) {
				
				// The coordinates are parsed as whole numbers scaled by a million, so 48137000
				// becomes 48.137. A decimal string fails to parse and skips this fallback.
				try {
					
					// scale
					double lat = ( double ) Long.parseLong( latStr ) / 1000000.0;
					double lon = ( double ) Long.parseLong( lonStr ) / 1000000.0;
					// GeoPoint is given longitude first and latitude second.
					option = new LocationOption( name, new GeoPoint( lon, lat ) );
				}
				catch ( NumberFormatException e ) {
					;
				}
			}
		}
		
		// The result is null when no parameter yields an option.
		if ( option == null && name != null ) {
			
			option = new NameOption( name );
		}
		
		return option;
	}
}
