/*
 * Holds a purchased ticket's server meta data together with local download flags, and derives from
 * them what the app shows: validity checks, the buy-again and favorite actions, and the
 * TicketState. Validity always follows one window: the return trip's begin and end once
 * returnTripValidityBegin is set, otherwise validityBegin and validityEnd. Against Clock.now(),
 * the begin is inclusive and the end exclusive. getTicketState ranks the download flags and the
 * device check above the validity, so a loading or foreign ticket is never shown as valid. Fields
 * have plain setters with no cross-checks, so they can be filled in any order.
 */
package de.rendavia.mticket.model.ticket;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.crypto.CryptoUtils;
import de.rendavia.mticket.helper.DeviceHelper;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.activation.ActivationValidity;
import de.rendavia.mticket.model.ticket.activation.TicketActivation;
import de.rendavia.mticket.model.ticket.ticketstate.FutureState;
import de.rendavia.mticket.model.ticket.ticketstate.InvalidState;
import de.rendavia.mticket.model.ticket.ticketstate.LoadErrorState;
import de.rendavia.mticket.model.ticket.ticketstate.LoadingState;
import de.rendavia.mticket.model.ticket.ticketstate.NotYetLoadedState;
import de.rendavia.mticket.model.ticket.ticketstate.ReturnTripPendingState;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.model.ticket.ticketstate.ValidState;
import de.rendavia.mticket.model.ticket.ticketstate.WrongDeviceState;
import de.rendavia.mticket.secureticketing.SecureTicketing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Meta data of a purchased ticket, read from the "meta" JSON of a {@link Ticket} and stored in the
 * "ticket_meta" table. Besides the server's data it keeps the local download flags (template,
 * loading, download error) and the return-trip validity once the return trip is activated.
 */
public class BaseTicketMeta {

    @SerializedName("purchase_id")
    private String purchaseId;

    @SerializedName("backend_key")
    private String backendKey;

    private String title;

    private String description;

    @SerializedName("customer_code")
    private String customerCode;

    @SerializedName("purchase_datetime")
    private Date purchaseDatetime;

    @SerializedName("validity_begin")
    private Date validityBegin;

    @SerializedName("validity_end")
    private Date validityEnd;

    /**
     * Preformatted validity text; the list formats begin and end when it is empty.
     */
    @SerializedName("valid_datetime_string")
    private String validDatetimeString;

    /**
     * After this date the template may no longer be shown.
     */
    @SerializedName("template_valid_until")
    private Date templateValidUntil;

    /**
     * Device identifier the ticket is bound to; null for a ticket usable on any device.
     */
    @SerializedName("device_identifier")
    private String deviceIdentifier;

    private boolean anonymous;

    @SerializedName("external_entitlement")
    private boolean externalEntitlement;

    /**
     * How the ticket is handed out, e.g. "print" for a ticket to print.
     */
    private String distribution;

    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;

    /**
     * The request blocks the ticket was bought with; a rebuy starts from them.
     */
    private CartProduct parameters;

    @SerializedName("ticket_actions")
    private List<TicketAction> ticketActions;

    /**
     * Holds the return-trip offer. Being set does not mean the return trip was activated; that is
     * decided by returnTripValidityBegin alone.
     */
    private TicketActivation activation;

    /**
     * A non-null begin is the only test isReturnTripActivated uses. Once set, the return-trip
     * window replaces the outbound one in isValid, isExpired and getTicketState.
     */
    @SerializedName("return_trip_validity_begin")
    private Date returnTripValidityBegin;

    /**
     * May stay null after activation, which leaves the return-trip window open-ended.
     */
    @SerializedName("return_trip_validity_end")
    private Date returnTripValidityEnd;

    /**
     * Without the template, getTicketState reports NotYetLoaded before looking at any dates.
     */
    private boolean template;

    /**
     * getTicketState checks this before downloadError, so a ticket that is both loading and in
     * error shows as loading.
     */
    private boolean loading;

    @SerializedName("download_error")
    private boolean downloadError;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Treats an empty description like a missing one.
     */
    public boolean hasDescription() {
        return description != null && !description.isEmpty();
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(final String customerCode) {
        this.customerCode = customerCode;
    }

    public Date getPurchaseDatetime() {
        return purchaseDatetime;
    }

    public void setPurchaseDatetime(final Date purchaseDatetime) {
        this.purchaseDatetime = purchaseDatetime;
    }

    /**
     * Begin of the validity in epoch milliseconds, 0 when unknown.
     */
    public long getValidityBegin() {
        // A 0 result means either no begin or the epoch itself; the two cannot be told apart here.
        return validityBegin != null ? validityBegin.getTime() : 0L;
    }

    public void setValidityBegin(final Date validityBegin) {
        this.validityBegin = validityBegin;
    }

    /**
     * End of the validity in epoch milliseconds, 0 when unknown.
     */
    public long getValidityEnd() {
        return validityEnd != null ? validityEnd.getTime() : 0L;
    }

    public void setValidityEnd(final Date validityEnd) {
        this.validityEnd = validityEnd;
    }

    public String getValidDatetimeString() {
        return validDatetimeString;
    }

    public void setValidDatetimeString(final String validDatetimeString) {
        this.validDatetimeString = validDatetimeString;
    }

    public Date getTemplateValidUntil() {
        return templateValidUntil;
    }

    public void setTemplateValidUntil(final Date templateValidUntil) {
        this.templateValidUntil = templateValidUntil;
    }

    /**
     * The template also counts as expired at the exact instant (<=), while a null date never
     * expires.
     */
    public boolean isTemplateExpired() {
        return templateValidUntil != null && templateValidUntil.getTime() <= Clock.now();
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(final String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * True for a ticket bound to no device or to the identifier this device sends to the server.
     */
    public boolean isTicketForThisDevice(final Context context) {
        // An empty identifier counts as unbound, the same as null.
        if (deviceIdentifier == null || deviceIdentifier.isEmpty()) {
            return true;
        }
        final String identifier;
        // The backend active at call time picks the local identifier scheme, so a stored
        // identifier only matches if it was made with the same scheme.
        if (BackendRegistry.getActiveBackend().usesSecureTicketing()) {
            identifier = SecureTicketing.getInstance(context).getIdentifier();
        } else {
            identifier = CryptoUtils.hash(DeviceHelper.getDeviceId(context));
        }
        // Called on the stored value, which is non-null here, so a null local identifier simply
        // gives false.
        return deviceIdentifier.equals(identifier);
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(final boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isExternalEntitlement() {
        return externalEntitlement;
    }

    public void setExternalEntitlement(final boolean externalEntitlement) {
        this.externalEntitlement = externalEntitlement;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(final String distribution) {
        this.distribution = distribution;
    }

    /**
     * Exact, case-sensitive match; any other or null distribution gives false.
     */
    public boolean isPrintTicket() {
        return "print".equals(distribution);
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(final ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public CartProduct getParameters() {
        return parameters;
    }

    public void setParameters(final CartProduct parameters) {
        this.parameters = parameters;
    }

    /**
     * The ticket's actions; a ticket without any gets an empty list that callers may add to.
     */
    public List<TicketAction> getTicketActions() {
        // Stores the new list in the field, so items a caller adds stay with this ticket and later
        // calls see them.
        if (ticketActions == null) {
            ticketActions = new ArrayList<>();
        }
        return ticketActions;
    }

    public void setTicketActions(final List<TicketAction> ticketActions) {
        this.ticketActions = ticketActions;
    }

    /**
     * Returns the first rebuy action in list order, skipping null entries, and returns null when
     * none matches.
     */
    public TicketAction getRebuyNextAction() {
        for (TicketAction action : getTicketActions()) {
            if (action != null && action.isRebuy()) {
                return action;
            }
        }
        return null;
    }

    /**
     * Same first-match scan as getRebuyNextAction, for the personal top-seller action.
     */
    public TicketAction getTopSellerNextAction() {
        for (TicketAction action : getTicketActions()) {
            if (action != null && action.isPersonalTopseller()) {
                return action;
            }
        }
        return null;
    }

    /**
     * Same first-match scan, for the favorite-creation action.
     */
    public TicketAction getFavoriteNextAction() {
        for (TicketAction action : getTicketActions()) {
            if (action != null && action.isFavoriteCreation()) {
                return action;
            }
        }
        return null;
    }

    /**
     * The cart product of the favorite action, null without one.
     */
    public CartProduct getFavoriteCartProduct() {
        final TicketAction action = getFavoriteNextAction();
        return action != null ? action.getCartProduct() : null;
    }

    /**
     * A ticket can be bought again from its rebuy action or, lacking one, from its parameters.
     */
    public boolean canBuyAgain() {
        // Either source is enough; for example, a ticket with parameters but no rebuy action still
        // gives true.
        return getRebuyNextAction() != null || parameters != null;
    }

    public TicketActivation getTicketActivation() {
        return activation;
    }

    public void setTicketActivation(final TicketActivation activation) {
        this.activation = activation;
    }

    /**
     * An activation object without a return trip counts as none.
     */
    public boolean hasActivation() {
        return activation != null && activation.hasReturnTrip();
    }

    /**
     * The return-trip activation, null without one.
     */
    public ActivationValidity getActivation() {
        return activation != null ? activation.getReturnTrip() : null;
    }

    /**
     * The hasActivation check keeps this from reaching into an absent activation; without one, the
     * result is null.
     */
    public Date getMaxReturnTripValidityEnd() {
        return hasActivation() ? activation.getReturnTrip().getMaxValidityEnd() : null;
    }

    public Date getReturnTripValidityBegin() {
        return returnTripValidityBegin;
    }

    public void setReturnTripValidityBegin(final Date returnTripValidityBegin) {
        this.returnTripValidityBegin = returnTripValidityBegin;
    }

    public Date getReturnTripValidityEnd() {
        return returnTripValidityEnd;
    }

    public void setReturnTripValidityEnd(final Date returnTripValidityEnd) {
        this.returnTripValidityEnd = returnTripValidityEnd;
    }

    /**
     * Only the begin is tested, so an end alone does not count as activated.
     */
    public boolean isReturnTripActivated() {
        return returnTripValidityBegin != null;
    }

    public boolean hasTemplate() {
        return template;
    }

    public void setTemplate(final boolean template) {
        this.template = template;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(final boolean loading) {
        this.loading = loading;
    }

    public boolean hasDownloadError() {
        return downloadError;
    }

    public void setDownloadError(final boolean downloadError) {
        this.downloadError = downloadError;
    }

    /**
     * True while now lies in the current validity: the return trip's once activated, else the
     * ticket's own.
     */
    public boolean isValid() {
        // Reads now once, so both bounds are checked against the same instant.
        final long now = Clock.now();
        final Date begin = isReturnTripActivated() ? returnTripValidityBegin : validityBegin;
        final Date end = isReturnTripActivated() ? returnTripValidityEnd : validityEnd;
        // Begin is inclusive, end exclusive, and a null bound is open. With validity 10:00 to
        // 12:00, 10:00 is valid, while 12:00 is not and already counts as expired in isExpired.
        return (begin == null || begin.getTime() <= now) && (end == null || now < end.getTime());
    }

    /**
     * True once the current validity has ended.
     */
    public boolean isExpired() {
        // A null end never expires. The <= matches the exclusive end of isValid, so at the end
        // instant isValid turns false exactly when this turns true.
        final Date end = isReturnTripActivated() ? returnTripValidityEnd : validityEnd;
        return end != null && end.getTime() <= Clock.now();
    }

    /**
     * The display state of the ticket now. Download flags and a device mismatch come first; then
     * the current validity (the return trip's once activated) decides between future, valid,
     * return trip pending (outbound validity over, return trip not yet activated) and invalid.
     *
     * @param context     the context, for the device check
     * @param limitSeconds time limit of the ticket in seconds, 0 for none; a valid state then
     *                    starts that long before its end, if that is after the validity begin
     */
    public TicketState getTicketState(final Context context, final int limitSeconds) {
        // Wrapped once as a Date, so every state below gets the same instant.
        final Date now = new Date(Clock.now());
        // Order matters: loading beats a download error, and both beat the device check, so a
        // ticket can show as loading even on the wrong device.
        if (loading) {
            return new LoadingState(now);
        }
        if (downloadError) {
            return new LoadErrorState(now);
        }
        if (!isTicketForThisDevice(context)) {
            return new WrongDeviceState(now);
        }
        // Dates are only judged once the template exists; a ticket without one stays NotYetLoaded
        // even when its validity is over.
        if (!template) {
            return new NotYetLoadedState(now);
        }

        // Same window choice as isValid. begin is not final because a time limit may move it later
        // below.
        Date begin = isReturnTripActivated() ? returnTripValidityBegin : validityBegin;
        final Date end = isReturnTripActivated() ? returnTripValidityEnd : validityEnd;

        // Before the begin, the state is future and no later check runs.
        if (begin != null && now.before(begin)) {
            return new FutureState(now, begin);
        }
        // A now equal to the end counts as over, matching isValid.
        if (end != null && !now.before(end)) {
            final Date maxEnd = getMaxReturnTripValidityEnd();
            // Pending needs a return-trip activation that is not yet activated, and either no
            // maximum end or one still ahead. For example, with the outbound ended at 12:00 and a
            // max end of 18:00, now 14:00 gives pending and now 19:00 gives invalid.
            if (hasActivation() && !isReturnTripActivated() && (maxEnd == null || now.before(maxEnd))) {
                return new ReturnTripPendingState(end, maxEnd);
            }
            return new InvalidState(end);
        }
        // A limit narrows only the shown start, never the end. Without an end there is nothing to
        // count back from, so the limit is ignored.
        if (limitSeconds > 0 && end != null) {
            // 1000L makes the product long, so limits above 2,147,483 seconds do not overflow int.
            final Date limitBegin = new Date(end.getTime() - limitSeconds * 1000L);
            // Moves begin only later, never earlier. With validity 10:00 to 12:00, a limit of 1800
            // seconds gives 11:30; with 10800 seconds the 9:00 result is not after 10:00, so 10:00
            // stays. A null begin always takes the limit.
            if (begin == null || limitBegin.after(begin)) {
                begin = limitBegin;
            }
        }
        // Either bound may still be null here, for a ticket with an open validity.
        return new ValidState(begin, end);
    }
}
