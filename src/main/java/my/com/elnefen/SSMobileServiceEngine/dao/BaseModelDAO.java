/*
 * Makes Gson read and write the base model polymorphically. When writing, the factory hands a
 * subclass value to that subclass's own adapter, so its extra fields appear. When reading, it
 * first parses the object into a tree. It then finds the class for the tree's modelType text in
 * the map from ServiceAPI.getBaseModelDAOChildMap and lets that class's adapter build the result
 * from the same tree.
 */
package my.com.elnefen.SSMobileServiceEngine.dao;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;

import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;

/**
 * Base of every request and response model. modelType names the model; a value declared as
 * BaseModelDAO is read as the class that ServiceAPI maps that name to.
 */
@JsonAdapter(BaseModelDAO.JsonAdapterFactory.class)
public class BaseModelDAO
{
    private String modelType;

    public BaseModelDAO(String modelType)
    {
        this.modelType = modelType;
    }

    public static final class JsonAdapterFactory implements TypeAdapterFactory
    {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type)
        {
            // The factory serves only the exact base type; any other type, subclasses included, is
            // left to Gson's other factories.
            if (type.getRawType() != BaseModelDAO.class)
            {
                return null;
            }
            final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
            // The delegate is the adapter Gson would use without this factory, so writing a plain
            // BaseModelDAO does not loop back here.
            final TypeAdapter<BaseModelDAO> baseAdapter = gson.getDelegateAdapter(this, TypeToken.get(BaseModelDAO.class));

            return (TypeAdapter<T>) new TypeAdapter<BaseModelDAO>()
            {
                @Override
                public void write(JsonWriter out, BaseModelDAO value) throws IOException
                {
                    if (value == null)
                    {
                        out.nullValue();
                        return;
                    }
                    // A subclass goes to its own adapter, which writes its fields along with
                    // modelType; baseAdapter would write only the base field.
                    TypeAdapter<BaseModelDAO> adapter = value.getClass() == BaseModelDAO.class
                            ? baseAdapter : (TypeAdapter<BaseModelDAO>) gson.getAdapter(value.getClass());
                    adapter.write(out, value);
                }

                @Override
                public BaseModelDAO read(JsonReader in) throws IOException
                {
                    // The object is read into a tree first, because modelType may come after other
                    // fields, and the child is then built from that tree.
                    JsonElement element = jsonElementAdapter.read(in);
                    if (element == null || element.isJsonNull())
                    {
                        return null;
                    }
                    if (!element.isJsonObject())
                    {
                        throw new JsonParseException("Model is not an object");
                    }
                    JsonElement typeElement = ((JsonObject) element).get("modelType");
                    HashMap<String, Class<? extends BaseModelDAO>> childMap = ServiceAPI.getBaseModelDAOChildMap();
                    // A missing or JSON-null modelType, a map not yet set, or a name absent from
                    // the map all leave childClass null.
                    Class<? extends BaseModelDAO> childClass = (typeElement == null || typeElement.isJsonNull() || childMap == null)
                            ? null : childMap.get(typeElement.getAsString());
                    if (childClass == null)
                    {
                        // The raw element is printed, so an absent field shows as null and a
                        // string keeps its quotes.
                        throw new JsonParseException("Unknown modelType: " + typeElement);
                    }
                    return gson.getAdapter(childClass).fromJsonTree(element);
                }
            };
        }
    }
}
