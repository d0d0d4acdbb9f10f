/*
 * Decides whether a stored ticket may be shown. validate first takes the public key from the
 * ticket's certificate. It then verifies the template's signature, then the meta data's signature
 * when there is meta text, and finally checks that the given meta data and ticket data carry the
 * ticket's purchase id. The first failure logs its reason and returns false. verify does a single
 * signature check, choosing the algorithm from the key type.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.util.Base64;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketData;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Checks a stored ticket against its signatures before it is shown. The server signs the meta
 * data and the template (each as the JSON text stored in the ticket) with the key of the ticket's
 * certificate: SHA256withRSA for an RSA key, SHA256withECDSA for an EC key, the signatures given
 * in Base64. The meta data shown and the ticket data read from the template must belong to the
 * ticket's purchase.
 */
public class TicketValidator {

    private static final String TAG = "TicketValidator";

    /**
     * @param context the caller's context; the check itself needs only the ticket
     */
    public TicketValidator(Context context) {
    }

    /**
     * @param ticket        the stored ticket with its texts, signatures and certificate
     * @param ticketMeta    the meta data shown for it, may be null
     * @param ticketDetails the ticket data read from its template, may be null
     * @return true if the template's signature and, when there is meta data, the meta data's
     * signature are valid for the certificate's key, and the meta data and ticket data belong to
     * the ticket's purchase
     */
    public boolean validate(Ticket ticket, BaseTicketMeta ticketMeta, TicketData ticketDetails) {
        PublicKey key = ticket.getPublicKey();
        // Without a key nothing can be verified, so the ticket fails before any signature is
        // looked at.
        if (key == null) {
            LogCat.e(TAG, "validate: no certificate key for ticket " + ticket.getPurchaseId());
            return false;
        }
        // The template is always checked; verify returns false for a missing template or
        // signature, so a ticket without either fails.
        if (!verify(key, ticket.getTemplate(), ticket.getTemplateSignature())) {
            LogCat.e(TAG, "validate: template signature invalid for ticket " + ticket.getPurchaseId());
            return false;
        }
        String meta = ticket.getMeta();
        // Meta text that is null or empty skips its signature check; any other meta text needs a
        // valid signature.
        if (meta != null && !meta.isEmpty() && !verify(key, meta, ticket.getMetaSignature())) {
            LogCat.e(TAG, "validate: meta signature invalid for ticket " + ticket.getPurchaseId());
            return false;
        }
        String purchaseId = ticket.getPurchaseId();
        // Skipped when the ticket has no purchase id or no meta data is given; otherwise ticket
        // "A" shown with meta of purchase "B" fails.
        if (ticketMeta != null && purchaseId != null && !purchaseId.equals(ticketMeta.getPurchaseId())) {
            LogCat.e(TAG, "validate: meta of purchase " + ticketMeta.getPurchaseId() + " shown for ticket " + purchaseId);
            return false;
        }
        // Ticket data without a purchase id passes; only an id that differs fails.
        if (ticketDetails != null && purchaseId != null && ticketDetails.getPurchaseId() != null
                && !purchaseId.equals(ticketDetails.getPurchaseId())) {
            LogCat.e(TAG, "validate: template of purchase " + ticketDetails.getPurchaseId() + " in ticket " + purchaseId);
            return false;
        }
        return true;
    }

    /**
     * @return true if the Base64 signature is the key's valid signature of the UTF-8 text
     */
    private static boolean verify(PublicKey key, String text, String signature) {
        // Missing text or an empty signature counts as invalid without touching the crypto
        // provider.
        if (text == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // A key whose algorithm is "EC" uses SHA256withECDSA; every other key, RSA included,
            // uses SHA256withRSA.
            Signature verifier = Signature.getInstance("EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(text.getBytes(StandardCharsets.UTF_8));
            // The text is fed as its UTF-8 bytes, so it must be exactly the JSON text that was
            // signed. Base64.decode throws IllegalArgumentException for bad Base64, which the
            // catch turns into false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A bad key, an unknown algorithm or a malformed signature is logged and reported as
            // invalid instead of thrown.
            LogCat.e(TAG, "verify " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
}
