/*
 * Holds one top seller entry, either copied from a ticket by the three-argument constructor or
 * filled through setters when loaded. The weight is kept as text and converted by getValue and
 * setValue, so storage deals with a string while callers work with BigDecimal values. getEntry
 * pairs the form values with their hash. getDescription and getTicketAction are aliases of the
 * description and next-action fields.
 */
package de.rendavia.mticket.model.product;

import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.action.TicketAction;

import java.math.BigDecimal;

/**
 * A product the user bought before, offered again on the dashboard. TicketStorageHelper builds
 * one per ticket action and weighs them; PersonalTopSellerDao stores them. The weight is the
 * value as a plain decimal string.
 */
public class PersonalTopSellerItem {

    /**
     * -1 means not stored yet.
     */
    private int id = -1;
    private String backendKey;
    private String customerCode;
    private String name;
    private String ticketDescription;
    private ProductIdentifier productIdentifier;
    private CartProduct parameters;
    private String parametersHash;
    private String weight;
    private TicketAction nextAction;

    public PersonalTopSellerItem() {
    }

    /**
     * Takes name, description, customer code, product, form values and top seller action from the
     * ticket; parametersHash identifies the action among the top sellers.
     */
    public PersonalTopSellerItem(BaseTicketMeta ticket, String backendKey, String parametersHash) {
        // id stays -1 and weight stays null here, so getValue returns null until a weight is set.
        this.backendKey = backendKey;
        this.customerCode = ticket.getCustomerCode();
        this.name = ticket.getTitle();
        this.ticketDescription = ticket.getDescription();
        this.productIdentifier = ticket.getProductIdentifier();
        this.nextAction = ticket.getTopSellerNextAction();
        this.parameters = ticket.getParameters();
        this.parametersHash = parametersHash;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public String getDescription() {
        return ticketDescription;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public CartProduct getParameters() {
        return parameters;
    }

    public void setParameters(CartProduct parameters) {
        this.parameters = parameters;
    }

    public String getParametersHash() {
        return parametersHash;
    }

    public void setParametersHash(String parametersHash) {
        this.parametersHash = parametersHash;
    }

    /**
     * The stored form values paired with their hash.
     */
    public ProductCartEntry getEntry() {
        // A new entry is built on every call, so setting a different identifier on the returned
        // entry does not change parametersHash.
        ProductCartEntry entry = new ProductCartEntry();
        entry.setIdentifier(parametersHash);
        entry.setCartProduct(parameters);
        return entry;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public BigDecimal getValue() {
        // Throws NumberFormatException if the stored text is not a decimal, for example "abc";
        // "2.50" gives 2.50 with scale 2.
        return weight != null ? new BigDecimal(weight) : null;
    }

    public void setValue(BigDecimal value) {
        // toPlainString avoids exponent notation: a value of 1E+3 is stored as "1000", which
        // getValue reads back as 1000.
        this.weight = value != null ? value.toPlainString() : null;
    }

    public TicketAction getNextAction() {
        return nextAction;
    }

    public void setNextAction(TicketAction nextAction) {
        this.nextAction = nextAction;
    }

    /**
     * Same field as getNextAction; there is no separate setter under this name.
     */
    public TicketAction getTicketAction() {
        return nextAction;
    }
}
