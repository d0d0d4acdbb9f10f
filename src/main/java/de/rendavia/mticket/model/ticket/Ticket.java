/*
 * Carries one downloaded ticket and turns its stored texts into objects on demand. The meta JSON
 * is parsed afresh on each getTicketMeta call. The template JSON is parsed once by getTicketData
 * and cached in a transient field that Gson neither writes nor reads, and setTemplate drops that
 * cache so the next call reparses. getPublicKey builds an X.509 certificate from the certificate
 * text and returns its key, or null on any decoding failure. Several getters are plain aliases of
 * one field.
 */
package de.rendavia.mticket.model.ticket;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * A downloaded ticket as the server sends it and the "ticket" table stores it: the meta data and
 * the template as JSON text, each with its signature, the certificate that signs them and the
 * aztec barcode content.
 */
public class Ticket {

    @SerializedName("ticket_id")
    private String ticketId;

    @SerializedName("purchase_id")
    private String purchaseId;

    @SerializedName("backend_key")
    private String backendKey;

    /**
     * JSON text of the {@link BaseTicketMeta}.
     */
    private String meta;

    @SerializedName("meta_signature")
    private String metaSignature;

    /**
     * JSON text of the {@link TicketData}; null once the template has been cleared.
     */
    private String template;

    @SerializedName("template_signature")
    private String templateSignature;

    /**
     * X.509 certificate, PEM or Base64 encoded DER.
     */
    private String certificate;

    /**
     * Base64 encoded aztec barcode data.
     */
    @SerializedName("aztec_content")
    private String aztecContent;

    /**
     * Cache of the parsed template; it is transient, so it never goes into the JSON, and
     * setTemplate resets it.
     */
    private transient TicketData ticketData;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(final String ticketId) {
        this.ticketId = ticketId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(final String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(final String backendKey) {
        this.backendKey = backendKey;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(final String meta) {
        this.meta = meta;
    }

    public String getMetaSignature() {
        return metaSignature;
    }

    public void setMetaSignature(final String metaSignature) {
        this.metaSignature = metaSignature;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(final String template) {
        this.template = template;
        // Clears the cache so that getTicketData parses the new template rather than returning
        // data of the old one.
        this.ticketData = null;
    }

    public String getTemplateSignature() {
        return templateSignature;
    }

    public void setTemplateSignature(final String templateSignature) {
        this.templateSignature = templateSignature;
    }

    /**
     * The signature of the template.
     */
    public String getSignature() {
        // Returns the same value as getTemplateSignature; the meta signature has its own getter.
        return templateSignature;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(final String certificate) {
        this.certificate = certificate;
    }

    public String getAztecContent() {
        return aztecContent;
    }

    public void setAztecContent(final String aztecContent) {
        this.aztecContent = aztecContent;
    }

    public String getBarcodeData() {
        // Returns the same value as getAztecContent, still Base64 encoded.
        return aztecContent;
    }

    /**
     * Parses the meta data; null when the ticket has none.
     */
    public BaseTicketMeta getTicketMeta() {
        if (meta == null || meta.isEmpty()) {
            return null;
        }
        // Not cached: each call builds a new BaseTicketMeta, so changes made to the returned
        // object are not kept on the ticket.
        return GsonProvider.getGson().fromJson(meta, BaseTicketMeta.class);
    }

    /**
     * Parses the template once; null when the ticket has none. A template without purchase id
     * takes the ticket's.
     */
    public TicketData getTicketData() {
        // An empty or null template leaves ticketData null, so the method returns null and tries
        // to parse again on every call.
        if (ticketData == null && template != null && !template.isEmpty()) {
            ticketData = GsonProvider.getGson().fromJson(template, TicketData.class);
            // Gson can return null, for example for the JSON text null, so this check comes before
            // the purchase id is copied from the ticket.
            if (ticketData != null && ticketData.getPurchaseId() == null) {
                ticketData.setPurchaseId(purchaseId);
            }
        }
        return ticketData;
    }

    /**
     * The public key of the certificate; null when there is no certificate or it can't be read.
     */
    public PublicKey getPublicKey() {
        if (certificate == null || certificate.isEmpty()) {
            return null;
        }
        try {
            // Text containing a PEM header is passed on as ASCII bytes, because the X.509 factory
            // also reads PEM; any other text is taken as Base64 of the DER bytes.
            final byte[] encoded = certificate.contains("-----BEGIN")
                    ? certificate.getBytes(StandardCharsets.US_ASCII)
                    : Base64.decode(certificate, Base64.DEFAULT);
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded))
                    .getPublicKey();
        } catch (CertificateException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input, and the factory
            // throws CertificateException on bad certificate bytes; both cases are logged and end
            // in null.
            LogCat.e("Ticket", "getPublicKey " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
