/*
 * Builds an AlertDialog from a list of ChoiceItems. With two or more items, their titles appear as
 * a clickable list, and clicks go through ChoiceClickListener. With exactly one item, the dialog
 * shows that item's message and a positive button that the item titles and handles itself. A
 * cancel button is always added, so an empty list gives a dialog with only that button.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;

public final class ChoiceDialogs
{
	public static abstract class ChoiceItem
	implements DialogInterface.OnClickListener
	{
		CharSequence title;

		public abstract void onClick( DialogInterface dialog, int which );

		public ChoiceItem( CharSequence title ) {

			this.title = title;
		}

		/**
		 * Returns null unless a subclass overrides it, and it is read only when the list holds
		 * exactly one item.
		 */
		public CharSequence getMessage( ) {

			return( null );
		}
	}

	public static AlertDialog.Builder createChoiceDialog(final Context ctx, final ArrayList<ChoiceItem> events) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		final int count = events.size();
		
		if(count > 1)
		{
			CharSequence[] items = new CharSequence[count];

			for(int i=0; i<count; i++)
			{
				items[i] = events.get(i).title;
			}

			builder.setItems( items, new ChoiceClickListener( events ) );
		}
		// if there is only one item, directly use it's message
		else if(count == 1)
		{
			builder.setMessage( events.get(0).getMessage() );
			builder.setPositiveButton( events.get(0).title, events.get(0) );
		}

		builder.setNegativeButton(R.string.cancel, null);
		
		return builder;
	}
}
