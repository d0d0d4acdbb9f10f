/*
 * Embeds a whole sub product inside one form field. createViewHolder reads the sub product's
 * identifier from the field's "identifier" parameter and loads the product from ProductTable. It
 * builds one FormField for each displayable product field into a LinearLayout and hands those
 * fields to a ProductFieldHandler. The handler does the main work: JSON output, summaries,
 * validation, price errors, corrections, filling values, and reset, pause and resume as the field
 * is shown, hidden or detached. Its field events are passed up to this field's own FieldHandler.
 * addToSummary, validate, updatePrice and applyCorrection use the handler directly, so
 * createViewHolder must have built it first.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.galtador.ui.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.ProductDescription;
import de.rendavia.mticket.model.price.PriceCorrection;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductTable;
import de.rendavia.mticket.view.FieldEvent;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.rendavia.mticket.view.ResourceDownloadListener;
import de.rendavia.mticket.view.UnhandledError;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.NullViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewTypeSubProductMultiple extends FieldViewType implements ResourceDownloadListener, DialogViewProvider {

    /**
     * Built in createViewHolder; it stays null if no sub product identifier could be parsed.
     */
    private ProductFieldHandler productController;

    /**
     * The last JSON given to setValue, returned unchanged by getValue even after the sub fields
     * are edited.
     */
    private String jsonValue;
    /**
     * Only the displayable sub fields, in order of layout block and then of field.
     */
    private ArrayList<FormField> subViews;
    /**
     * Parsed once from the field parameters; later createViewHolder calls reuse it.
     */
    private ProductIdentifier subProduct;

    public ViewTypeSubProductMultiple(FormField parent) {
        super(parent);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ProductField field) {
        if (subProduct == null) {
            JsonElement identifierElement = getProductField().getParams().get("identifier");
            subProduct = GsonProvider.getGson().fromJson(identifierElement, ProductIdentifier.class);
        }

        // A missing "identifier" parameter makes Gson return null, and then no view holder is
        // created.
        if (subProduct != null) {
            LinearLayout root = (LinearLayout) layoutInflater.inflate(R.layout.tickeos_layoutfield_subproduct_multiple, getFormField(), false);
            // This local Product shadows the field of the same name; this.subProduct is still the
            // identifier.
            Product subProduct = ProductTable.loadProduct(getContext(), this.subProduct);

            // Each call starts a new list, so sub fields from an earlier call are no longer
            // tracked or controlled.
            this.subViews = new ArrayList<>();

            // one FormField per field of the sub product
            LayoutBlock layoutBlock = null;
            FormField fieldForm = null;
            ProductField fieldProd = null;
            for (Iterator<LayoutBlock> blockIterator = subProduct.getLayoutBlocks().iterator(); blockIterator.hasNext(); ) {
                layoutBlock = blockIterator.next();
                for (Iterator<ProductField> subIterator = layoutBlock.getFields().iterator(); subIterator.hasNext(); ) {
                    fieldProd = subIterator.next();

                    fieldForm = new FormField(getContext(), getHost(), fieldProd, getFormField().getForm());
                    // Sub fields that are not displayable are neither added to the layout nor
                    // given to the handler.
                    if (fieldForm.isDisplayable()) {
                        root.addView(fieldForm);

                        this.subViews.add(fieldForm);
                    }
                }
            }

            this.productController = new ProductFieldHandler(getContext(), subViews, subProduct, getFormField().getProductContext());
            this.productController.setEnabled(true);
            // Registering this view type as listener routes the handler's field events to
            // onFieldEvent.
            this.productController.addListener(this);


            // NullViewHolder only wraps the layout; each sub field brings its own views.
            return new NullViewHolder(root);
        }
        return null;
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {

    }

    @Override
    public void addToSummary(Map<String, String> params, boolean productFields) {
        // The handler's summary parameters are merged in, and a key already present in params is
        // overwritten.
        ProductDescription productDescription = this.productController.buildSummaryResult(productFields);
        if (productDescription.getParameters() != null) {
            params.putAll(productDescription.getParameters());
        }
    }

    @Override
    public void setEditable(boolean editable) {

        // Sub fields are switched first, then this field itself through the superclass.
        if (subViews != null) {
            for (FormField formField : subViews) {
                formField.getViewType().setEditable(editable);
            }
        }

        super.setEditable(editable);
    }

    @Override
    public void addToJson(JsonObject json, boolean productFields, boolean summary) {
        // The sub product's values are nested as one JSON object under this field's own value.
        if (productController != null) {
            JsonObject value = new JsonObject();
            productController.applyJson(value, productFields, summary);
            putValue(json, value);
        }
    }

    @Override
    public void setValue(String json) {
        jsonValue = json;
        // json must not be null. Any text other than the literal "{}" must parse as a JSON object,
        // or the parse or getAsJsonObject throws.
        if (!json.equals("{}")) {
            JsonParser parser = new JsonParser();
            JsonObject mapping = parser.parse(json).getAsJsonObject();

            // Before createViewHolder has run, the parsed mapping is dropped and only jsonValue is
            // kept.
            if (productController != null) {
                productController.fillFields(mapping);
            }
        }
    }

    @Override
    public String getValue() {
        return this.jsonValue;
    }

    @Override
    public boolean validate(boolean productFields, List<UnhandledError> list) {
        // Validation is delegated entirely to the handler, and nothing is added to list here.
        return productController.validate(productFields);
    }

    @Override
    public UnhandledError updatePrice(PriceError error) {
        // The handler takes the error, so null is returned and no UnhandledError is passed back.
        productController.setErrors(error);
        return null;
    }

    @Override
    protected void bindValue(BaseViewHolder holder, String identifier, final int lookup) {

        // The same holder, identifier and lookup are passed to the view type of each sub field.
        if (subViews != null) {
            for (FormField formField : subViews) {
                formField.getViewType().bindValue(holder, identifier, lookup);
            }
        }
    }

    @Override
    public void applyCorrection(PriceCorrection priceItem) {
        // A single correction is wrapped in a one-item list to match the handler's list-based
        // method.
        ArrayList<PriceCorrection> list = new ArrayList<>();
        list.add(priceItem);
        productController.handleCorrections(list);
    }

    @Override
    public void onFieldEvent(FieldEvent callback) {
        // Events are dropped while no field handler is attached.
        if (getFieldHandler() != null) {
            getFieldHandler().notifyChanged(callback);
        }
    }

    @Override
    public void onShow() {
        if(productController != null) {
            // Showing the field resets the sub product's values through the handler.
            productController.resetValues();
        }
    }

    @Override
    public void onHide() {
        if(productController != null) {
            // The handler is paused before the superclass runs its own hide handling.
            productController.pause();
        }

        super.onHide();
    }

    @Override
    public FieldHandler getDialogView() {
        // Provides the handler as the dialog's view; it is null until createViewHolder succeeds.
        return productController;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(productController != null) {
            // The handler is resumed after the superclass has handled the detach.
            productController.resume();
        }
    }

    public void onCleared() {

    }

}
