package de.rendavia.mticket.peer.ticket;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.MessageHelper;
import de.rendavia.mticket.database.BaseStorage;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.LogParam;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketData;
import de.rendavia.mticket.peer.product.PersonalTopSellerDao;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import kotlin.collections.CollectionsKt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class for storing tickets into the database.
 */
public class TicketStorageHelper
{

    /**
     * Shared by all calls: starting a new return-trip activation cancels the one still held here.
     */
    private static AsyncTask<?, ?, ?> returnTripTask;

    /**
     * Refresh the persistent list of top sellers from the stored tickets.
     * Tickets are filtered by their top seller action and by their products,
     * which are filtered by the current category tree and the current time.
     */
    public static void refreshTicketProducts(Context context)
    {
        // get the last stored tickets from db
        TicketDao ticketDao = new TicketDao(DatabaseProvider.getInstance(context));
        List<BaseTicketMeta> ticketList = ticketDao.getAllTickets();

        // get the list where the top sellers storing will be performed
        BaseStorage<PersonalTopSellerItem> topSellerDao = new PersonalTopSellerDao(DatabaseProvider.getInstance(context));

        // get table which stores the downloaded products
        ProductTable productTable = new ProductTable(DatabaseProvider.getInstance(context));

        // Falls back to an empty JSON object when no category tree has been stored.
        String categoryTreeJson = SharedPrefs.getString(context, MobileShopPrefKey.CATEGORIES_TREE, "{}");
        ProductCatalog productCatalog = GsonProvider.getGson().fromJson(categoryTreeJson, ProductCatalog.class);
        List<CategoryNode> categoryTree = productCatalog.getCategories();

        // filter the tickets by their top seller action
        CollectionsKt.removeAll(ticketList, NoTopSellerActionFilter.INSTANCE);

        // The list is sized for ticketList and gets each remaining ticket's own identifier, so
        // duplicates are possible.
        ArrayList<ProductIdentifier> productIdentifiers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ticketList, 10));
        for (BaseTicketMeta ticketMeta : ticketList)
        {
            productIdentifiers.add(ticketMeta.getProductIdentifier());
        }

        // get the product item details from the downloaded products (referenced by the list of tickets)
        List productList = productTable.findAllByIdentifiers(productIdentifiers);
        long currentDate = Clock.now();
        CollectionsKt.removeAll(productList, new ProductCategoryTimeFilter(categoryTree, currentDate));
        // Drops tickets whose product did not survive the category and time filter, so only
        // currently offered products are counted.
        CollectionsKt.removeAll(ticketList, new ProductNotInListFilter(productList));
        String backendKey = BackendRegistry.getActiveBackend().getKey();

        // transform ticket to top sellers
        int count = 2;
        // The n-th remaining ticket, counting from 0, adds 1/(n+2), rounded half-up to 10
        // decimals. Earlier tickets weigh more. Three tickets give 0.5, 0.3333333333 and 0.25; if
        // the first and third share a next action, that action scores 0.75.
        BigDecimal temp1 = new BigDecimal("1");
        HashMap<String, PersonalTopSellerItem> hashMapStatistics = new HashMap<>();

        for (BaseTicketMeta innerTicket : ticketList)
        {
            String nextAction = innerTicket.getTopSellerNextAction().getTopSellerHash();
            BigDecimal temp2 = new BigDecimal(count);

            PersonalTopSellerItem topSellerItem = new PersonalTopSellerItem(innerTicket, backendKey, nextAction);

            // A repeated action replaces the stored item with one built from the current ticket,
            // carrying over the summed value; a null earlier value leaves the sum null.
            if (hashMapStatistics.containsKey(nextAction))
            {
                PersonalTopSellerItem elementInHashMap = hashMapStatistics.get(nextAction);

                BigDecimal newValue = elementInHashMap != null && elementInHashMap.getValue() != null ? elementInHashMap.getValue().add(temp1.divide(temp2, 10, BigDecimal.ROUND_HALF_UP)) : null;
                topSellerItem.setValue(newValue);

                hashMapStatistics.remove(nextAction);
            }
            else
            {
                topSellerItem.setValue(temp1.divide(temp2, 10, BigDecimal.ROUND_HALF_UP));
            }

            // Increases once per ticket, not per action, so the weight depends only on list
            // position.
            count++;
            hashMapStatistics.put(nextAction, topSellerItem);
        }

        // the remaining list of tickets after all filter and counting and associating is done
        List<PersonalTopSellerItem> mergedTicketList = new ArrayList<>(hashMapStatistics.size());
        for (Map.Entry<String, PersonalTopSellerItem> entry : hashMapStatistics.entrySet())
        {
            mergedTicketList.add(entry.getValue());
        }

        // cleanup
        topSellerDao.deleteOrphanedTickets();

        // store the top seller list
        topSellerDao.insertAll(mergedTicketList);

        // send a Broadcast to notify the views
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(PersonalTopSellerDao.changeAction));
    }

    public static void logTicketDownload(Context context, TicketData ticketData)
    {
        LogMessage messageContainer = new LogMessage();
        messageContainer.setMessageCode("ticket_download_confirm");
        messageContainer.setMessage("Ticket " + ticketData.getPurchaseId() + " wurde erfolgreich heruntergeladen.");
        messageContainer.addParam(new LogParam("ticket_id", ticketData.getPurchaseId()));
        messageContainer.addDeviceParams();
        MessageHelper.sendLogMessage(context, messageContainer);
    }

    /**
     * Store a list of tickets.
     *
     * @param context the context
     * @param ticketMap tickets by their purchase id
     */
    public static void storeTickets(Context context, Map<String, Ticket> ticketMap)
    {
        // A null map stores nothing; an empty map skips the loop.
        if (ticketMap == null)
        {
            return;
        }

        BaseStorage<Ticket> ticketStorage = new TicketPeer(DatabaseProvider.getInstance(context));
        BaseStorage<BaseTicketMeta> ticketMetaStorage = new TicketDao(DatabaseProvider.getInstance(context));
        String activeKey = BackendRegistry.getActiveBackend().getKey();
        // keeps the result of the last stored ticket meta when a ticket has no meta
        boolean ticketMetaStored = false;

        for (Map.Entry<String, Ticket> ticketEntry : ticketMap.entrySet())
        {
            String purchaseId = ticketEntry.getKey();
            try
            {
                Ticket ticket = ticketEntry.getValue();
                ticket.setPurchaseId(purchaseId);
                // Ticket and meta rows are both bound to the active backend, whatever key the
                // server sent.
                ticket.setBackendKey(activeKey); // Overwrite backend key
                boolean ticketStored = true;

                try
                {
                    ticketStorage.insert(ticket);
                }
                catch (SQLiteException ex)
                {
                    // A failed ticket insert is logged and the meta is still stored; ticketStored
                    // only suppresses the download log.
                    ticketStored = false;
                    logStoreError(context, ex, purchaseId);

                }

                BaseTicketMeta ticketMeta = ticket.getTicketMeta();
                TicketData ticketData = ticket.getTicketData();

                boolean hasTemplates = ticketData != null;

                if (ticketMeta != null)
                { // Check if tickets meta exists,
                    // because it is possible that meta is null
                    ticketMeta.setPurchaseId(purchaseId);
                    ticketMeta.setBackendKey(activeKey); // Overwrite backend key
                    ticketMeta.setTemplate(hasTemplates);
                    try
                    {
                        ticketMetaStorage.insert(ticketMeta);
                        ticketMetaStored = true;
                    }
                    catch (SQLiteException ex)
                    {
                        ticketMetaStored = false;
                        logStoreError(context, ex, purchaseId);
                    }
                }

                // Log the ticket download
                if (ticketStored && ticketMetaStored && hasTemplates)
                {
                    // Logged only when a ticket row, a meta insert and ticket data are all
                    // present. ticketMetaStored is not reset per entry, so a ticket without meta
                    // is logged if the previous meta insert succeeded.
                    logTicketDownload(context, ticketData);
                }
            }
            catch (RuntimeException ex)
            {
                // Any other runtime error is logged and rethrown, which stops the remaining
                // entries. Entries already stored stay, since no transaction is used.
                logStoreError(context, ex, purchaseId);
                throw ex;
            }
        }

    }

    private static void logStoreError(Context context, Exception ex, String purchaseId)
    {
        // The full stack trace goes to the local log and, as text, into the sent log message.
        LogCat.stackTrace("TicketStorageHelper", ex);
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw);
        ex.printStackTrace(writer);
        writer.flush();

        MessageHelper.sendLogMessage(context, MessageHelper.createLogMessage(
                purchaseId,
                ex.getClass().getSimpleName() + " in TicketStorageHelper.storeTickets(). Message: " + ex.getMessage() + " StackTrace: " + sw.toString()
        ));
    }

    public static void activateReturnTrip(ReturnTripListener callback, Context context,  BaseTicketMeta ticketMeta, Date validityBegin)
    {
        // Does nothing for a null meta, a meta without activation, or an already activated return
        // trip. validityBegin is only read inside this branch.
        if (ticketMeta != null && ticketMeta.hasActivation() && !ticketMeta.isReturnTripActivated()) {

            long beginMs = validityBegin.getTime();
            // End equals begin plus the validity in seconds times 1000. A begin of 1,000,000 ms
            // with 7200 s gives 8,200,000 ms, capped below at the maximum return-trip validity end
            // if one is set.
            long endMs = beginMs + ticketMeta.getActivation().getDuration() * 1000L;

            Date validityEnd = new Date(endMs);

            if (ticketMeta.getMaxReturnTripValidityEnd() != null) {
                if (validityEnd.after(ticketMeta.getMaxReturnTripValidityEnd())) {
                    validityEnd = ticketMeta.getMaxReturnTripValidityEnd();
                }
            }

            ticketMeta.setReturnTripValidityBegin(validityBegin);
            ticketMeta.setReturnTripValidityEnd(validityEnd);

            if (returnTripTask != null)
            {
                returnTripTask.cancel(true);
            }

            // The application context keeps the task from holding on to a short-lived context
            // while it runs.
            returnTripTask = new ActivateReturnTripTask(callback, context.getApplicationContext(), ticketMeta).execute();
        }
    }
}
