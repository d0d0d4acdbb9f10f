/*
 * Gson TypeToken subclass that captures List<MenuItem2> as a runtime Type for MenuItem2.LIST_TYPE.
 */
package app.galtador.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class MenuItemListType extends TypeToken<List<MenuItem2>> {
}
