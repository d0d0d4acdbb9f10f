/*
 * Forwards a list dialog's item click to the ChoiceItem stored at the clicked index, and ignores
 * any index outside the list, such as the negative button codes.
 */
package app.galtador.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ChoiceClickListener implements DialogInterface.OnClickListener
{
	private ArrayList events;

	ChoiceClickListener(ArrayList events) {

		this.events = events;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if(which >= 0 && which < events.size())
		{
			ChoiceDialogs.ChoiceItem item = (ChoiceDialogs.ChoiceItem) events.get( which );
			item.onClick(dialog, which);
		}
	}
}
