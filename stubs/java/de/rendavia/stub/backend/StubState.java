/*
 * Keeps the whole backend state in insertion-ordered maps and lists held by one object, and every
 * method that reads or changes them is synchronized on that object. The constructor seeds three
 * accounts, one of them flagged to change its initial password. Ids for orders, purchases and
 * payment methods come from one shared counter, so the first one ends in 1001 and none repeats
 * within a run. Orders are created unpaid; marking one paid sets the flag only once and asks the
 * catalog for each item's meta, Aztec content and template, filing one ticket per item under the
 * order and its owner. Storage values sit in a nested owner, name and key map with a parallel map
 * of update times, and a storage name is dropped once its last value is removed. Logs and e-mails
 * are handed out as copies of their lists.
 */
package de.rendavia.stub.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN: the in-memory state of the stub ticket backend (users, sessions, carts, orders, issued
 * tickets, storage values, stored payment methods, received logs and e-mails). Nothing is kept
 * between runs. Orders stay unpaid unless a test calls {@link #markOrderPaid}.
 */
public class StubState {

    /** A customer account. */
    public static class User {
        public final String username;
        String password;
        public final String customerNumber;
        final JsonObject customerData = new JsonObject();
        BigDecimal credit;
        /** True while the account still has the initial password and must change it. */
        boolean passwordInitial;
        /** T-Connect partners this user granted access to, by server id. */
        final Map<String, String> tconnectGrants = new LinkedHashMap<>();

        User(String username, String password, String customerNumber, BigDecimal credit) {
            this.username = username;
            this.password = password;
            this.customerNumber = customerNumber;
            this.credit = credit;
        }
    }

    /** An order made by a buy: its cart, total and payment state. */
    public static class Order {
        public final String id;
        /** Username, or "device:" + device id for an anonymous purchase. */
        public final String owner;
        final String deviceId;
        final boolean anonymous;
        final List<StubCatalog.PricedItem> items;
        public final BigDecimal total;
        final String paymentMethodId;
        public boolean paid;
        public final List<String> purchaseIds = new ArrayList<>();
        final long created;

        Order(String id, String owner, String deviceId, boolean anonymous, List<StubCatalog.PricedItem> items,
              BigDecimal total, String paymentMethodId, long created) {
            this.id = id;
            this.owner = owner;
            this.deviceId = deviceId;
            this.anonymous = anonymous;
            this.items = items;
            this.total = total;
            this.paymentMethodId = paymentMethodId;
            this.created = created;
        }
    }

    /** A ticket issued for a paid order: its meta and template as the client stores them. */
    public static class IssuedTicket {
        public final String purchaseId;
        public final String orderId;
        final String owner;
        final JsonObject meta;
        final JsonObject template;
        final String aztecContent;

        IssuedTicket(String purchaseId, String orderId, String owner, JsonObject meta, JsonObject template, String aztecContent) {
            this.purchaseId = purchaseId;
            this.orderId = orderId;
            this.owner = owner;
            this.meta = meta;
            this.template = template;
            this.aztecContent = aztecContent;
        }
    }

    /** A payment method a customer stored (or created for one order). */
    public static class StoredPayment {
        public final String id;
        final String owner;
        final StubCatalog.PaymentType type;
        final Map<String, String> values;
        boolean customerDefault;
        boolean stored;

        StoredPayment(String id, String owner, StubCatalog.PaymentType type, Map<String, String> values) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.values = values;
        }
    }

    final StubCatalog catalog;
    final Map<String, User> users = new LinkedHashMap<>();
    /** Authorization header value -> user. */
    final Map<String, User> sessions = new LinkedHashMap<>();
    /** T-Connect access token -> user. */
    final Map<String, User> tconnectTokens = new LinkedHashMap<>();
    /** T-Connect request token -> the pending login (username once granted). */
    final Map<String, String> tconnectRequests = new LinkedHashMap<>();
    /** Cart id -> the total of its last price (null while it had errors). */
    final Map<String, BigDecimal> cartTotals = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, IssuedTicket> tickets = new LinkedHashMap<>();
    final Map<String, StoredPayment> payments = new LinkedHashMap<>();
    /** owner -> storage name -> key -> value. */
    final Map<String, Map<String, Map<String, String>>> storage = new LinkedHashMap<>();
    /** owner -> storage name -> key -> update time (epoch ms). */
    final Map<String, Map<String, Map<String, Long>>> storageTimes = new LinkedHashMap<>();
    /** Products linked from an external entitlement, by owner. */
    final Map<String, List<String>> externalLinks = new LinkedHashMap<>();
    final List<JsonObject> logs = new ArrayList<>();
    final List<JsonObject> emails = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();
    private long counter = 1000;

    StubState(StubCatalog catalog) {
        this.catalog = catalog;
        addUser("anna", "anna-secret", "K-1001", new BigDecimal("20.00"), "Anna", "Berger", "anna@example.org");
        addUser("ben", "ben-secret", "K-1002", BigDecimal.ZERO, "Ben", "Kramer", "ben@example.org");
        User fresh = addUser("clara", "clara-initial", "K-1003", BigDecimal.ZERO, "Clara", "Nowak", "clara@example.org");
        fresh.passwordInitial = true;
    }

    private User addUser(String username, String password, String number, BigDecimal credit,
                         String firstName, String lastName, String email) {
        User user = new User(username, password, number, credit);
        user.customerData.addProperty("customer_firstname", firstName);
        user.customerData.addProperty("customer_lastname", lastName);
        user.customerData.addProperty("customer_email", email);
        users.put(username, user);
        return user;
    }

    public synchronized long now() {
        return System.currentTimeMillis();
    }

    synchronized String nextId(String prefix) {
        counter++;
        return prefix + counter;
    }

    // ------------------------------------------------------------------------------------------
    // users and sessions
    // ------------------------------------------------------------------------------------------

    /** The user for a correct username and password, else null. */
    synchronized User checkPassword(String username, String password) {
        User user = username == null ? null : users.get(username);
        if (user == null || password == null || !user.password.equals(password)) {
            return null;
        }
        return user;
    }

    /** Opens a session and returns the Authorization header value the client must send. */
    synchronized String openSession(User user) {
        String value = "Session " + UUID.randomUUID();
        sessions.put(value, user);
        return value;
    }

    synchronized void closeSession(String authorization) {
        sessions.remove(authorization);
        if (authorization != null && authorization.startsWith("Bearer ")) {
            tconnectTokens.remove(authorization.substring("Bearer ".length()));
        }
    }

    synchronized User userForAuthorization(String authorization) {
        if (authorization.startsWith("Bearer ")) {
            return tconnectTokens.get(authorization.substring("Bearer ".length()));
        }
        return sessions.get(authorization);
    }

    public synchronized User getUser(String username) {
        return users.get(username);
    }

    // ------------------------------------------------------------------------------------------
    // orders, payments and tickets
    // ------------------------------------------------------------------------------------------

    synchronized Order createOrder(String owner, String deviceId, boolean anonymous, List<StubCatalog.PricedItem> items,
                                   BigDecimal total, String paymentMethodId) {
        Order order = new Order(nextId("O-"), owner, deviceId, anonymous, items, total, paymentMethodId, now());
        orders.put(order.id, order);
        return order;
    }

    public synchronized Order getOrder(String orderId) {
        return orders.get(orderId);
    }

    /** All orders of an owner (username, or "device:" + device id), oldest first. */
    public synchronized List<Order> getOrders(String owner) {
        List<Order> result = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.owner.equals(owner)) {
                result.add(order);
            }
        }
        return result;
    }

    /** A test's own call: the order counts as paid and its tickets are issued. */
    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        if (!order.paid) {
            order.paid = true;
            issueTickets(order);
        }
    }

    /** Issues one ticket per cart item of a paid order. */
    synchronized List<IssuedTicket> issueTickets(Order order) {
        List<IssuedTicket> issued = new ArrayList<>();
        for (StubCatalog.PricedItem item : order.items) {
            String purchaseId = nextId("P-");
            JsonObject meta = catalog.ticketMeta(purchaseId, order, item, now());
            String aztecContent = catalog.aztecContent(purchaseId, order, item);
            JsonObject template = catalog.ticketTemplate(purchaseId, order, item, aztecContent);
            IssuedTicket ticket = new IssuedTicket(purchaseId, order.id, order.owner, meta, template, aztecContent);
            tickets.put(purchaseId, ticket);
            order.purchaseIds.add(purchaseId);
            issued.add(ticket);
        }
        return issued;
    }

    synchronized List<IssuedTicket> ticketsOf(String owner) {
        List<IssuedTicket> result = new ArrayList<>();
        for (IssuedTicket ticket : tickets.values()) {
            if (ticket.owner.equals(owner)) {
                result.add(ticket);
            }
        }
        return result;
    }

    synchronized IssuedTicket ticket(String purchaseId) {
        return tickets.get(purchaseId);
    }

    synchronized List<StoredPayment> paymentsOf(String owner) {
        List<StoredPayment> result = new ArrayList<>();
        for (StoredPayment payment : payments.values()) {
            if (payment.owner.equals(owner) && payment.stored) {
                result.add(payment);
            }
        }
        return result;
    }

    synchronized StoredPayment addPayment(String owner, StubCatalog.PaymentType type, Map<String, String> values, boolean store) {
        StoredPayment payment = new StoredPayment(nextId("PM-"), owner, type, values);
        payment.stored = store;
        payment.customerDefault = store && paymentsOf(owner).isEmpty();
        payments.put(payment.id, payment);
        return payment;
    }

    // ------------------------------------------------------------------------------------------
    // storage
    // ------------------------------------------------------------------------------------------

    synchronized Map<String, Map<String, String>> storageOf(String owner) {
        return storage.computeIfAbsent(owner, o -> new LinkedHashMap<>());
    }

    synchronized void putStorageValue(String owner, String name, String key, String value) {
        storageOf(owner).computeIfAbsent(name, n -> new LinkedHashMap<>()).put(key, value);
        storageTimes.computeIfAbsent(owner, o -> new LinkedHashMap<>())
                .computeIfAbsent(name, n -> new LinkedHashMap<>()).put(key, now());
    }

    /** Removes a value; false when there was none. */
    synchronized boolean deleteStorageValue(String owner, String name, String key) {
        Map<String, String> values = storageOf(owner).get(name);
        if (values == null || values.remove(key) == null) {
            return false;
        }
        if (values.isEmpty()) {
            storageOf(owner).remove(name);
        }
        return true;
    }

    synchronized Long storageTime(String owner, String name, String key) {
        Map<String, Map<String, Long>> names = storageTimes.get(owner);
        Map<String, Long> keys = names == null ? null : names.get(name);
        return keys == null ? null : keys.get(key);
    }

    /** Received log entries (POST log), in arrival order. */
    public synchronized List<JsonObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** E-mail requests received (POST email), in arrival order. */
    public synchronized List<JsonObject> getEmails() {
        return new ArrayList<>(emails);
    }
}
