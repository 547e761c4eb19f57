/*
 * Describes a merchant category. Category, city, region, online-merchant and online-store lists
 * all reuse this same class, so one response can nest several groupings. The Deserializer converts
 * a JSON array into a list by parsing each element with DataHandler.GSON.
 */
package my.aj.mykaddiscover.android.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MerchantCategoryDTO extends StatusDTO implements DTO{
	public int ID;
	public String name;
	public String url;
	public int icon;
	public int logo;
	public int logoDeselect;
	public int banner;
	/**
	 * These five lists all hold MerchantCategoryDTO objects, so every nested item has the same
	 * fields. Each one stays null when its key is absent.
	 */
	public ArrayList<MerchantCategoryDTO> categories;
	public ArrayList<MerchantCategoryDTO> cities;
	public ArrayList<MerchantCategoryDTO> regions;
	public ArrayList<MerchantCategoryDTO> onlineMerchants;

	public ArrayList<MerchantCategoryDTO> onlineStores;
	public String onlineStoreUrl;

	public static class Deserializer implements JsonDeserializer<ArrayList<MerchantCategoryDTO>> {
		@Override
		public ArrayList<MerchantCategoryDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			ArrayList<MerchantCategoryDTO> entries = new ArrayList<MerchantCategoryDTO>();
			JsonArray jArray = json.getAsJsonArray();
			for (JsonElement entry : jArray) {
				// Parsing goes through DataHandler.GSON per element rather than through context.
				// An input that is not an array throws IllegalStateException at getAsJsonArray.
				MerchantCategoryDTO merchantCategoryDTO = DataHandler.GSON.fromJson(entry, MerchantCategoryDTO.class);
				entries.add(merchantCategoryDTO);
			}
			return entries;
		}
	}
}
