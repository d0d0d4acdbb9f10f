/*
 * Opens a chooser for sending a feedback mail to the address held in AppConfig. The mail has a
 * localized subject and a body of three blank lines followed by one parenthesized line. That line
 * names the app and its version, the device model and build, the Android version and the manifest
 * timestamp. If an ActionException is raised while this is built or started, it is logged and a
 * short toast is shown instead.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedbackMailer {

	private FeedbackMailer() {};
	
	private static final String TAG = FeedbackMailer.class.getSimpleName();
	
    public static void sendFeedback( Context context ) {

        try {

            Resources res = context.getResources();
            TimeProvider.getInstance();

            StringBuilder infoMessage = new StringBuilder();

            infoMessage.append( "(" ).append( res.getString(R.string.General_feedback_message_observed) ).append( ": " );
            infoMessage.append( context.getString( R.string.app_name_inapp ) );
            infoMessage.append( " " ).append( TimeProvider.getAppVersion() );
            
            infoMessage.append( " " ).append( res.getString( R.string.General_feedback_message_on ) );
            infoMessage.append( " " ).append( TimeProvider.getDeviceModel() );
            infoMessage.append( " " ).append( TimeProvider.getBuildInfo() );
            
            infoMessage.append( " " ).append( res.getString( R.string.General_feedback_message_android ) );
            infoMessage.append( " " ).append( TimeProvider.getAndroidVersion() );

            // The fixed pattern and German locale make the timestamp read as day.month.year and
            // 24-hour time whatever the device language.
            SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
            infoMessage.append( " " ).append( res.getString( R.string.General_feedback_message_manifest ) );
            infoMessage.append( " " ).append( fmt.format( ImageLoader.getInstance().getManifest().getTimestamp() ) );
            
            infoMessage.append( ")" );

            Intent intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL expects an array of addresses, so the single configured address is
            // wrapped in one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ ( String ) AppConfig.getInstance().getValue( AppConfig.FEEDBACK_EMAIL ) } );
            intent.putExtra(Intent.EXTRA_SUBJECT, res.getString( R.string.General_feedback_subject_text ) );
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + infoMessage.toString() );
            // The message/rfc822 type limits the chooser to apps that handle mail.
            intent.setType("message/rfc822");
            context.startActivity( Intent.createChooser( intent, res.getString(R.string.btn_feedback) ) );
        }
        catch (ActionException e) {
            AppLogger.error(TAG, e);
            Toast.makeText(context, R.string.PersonalTimetable_detail_forward_mail_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
