/*
 * A subclass fixes the base type, and registerSubtype sets the one subtype. The create method
 * reads that subtype each time Gson calls it. Gson keeps the adapter it gets for a type, so a
 * subtype registered after a Gson instance has built its base-type adapter does not change that
 * instance.
 */
package my.com.elnefen.SSMobileUtilEngine.parser;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lets a base type stand for one subtype registered at run time: a value declared as the base type
 * is read as the registered subtype and written with the adapter of its own class.
 */
public abstract class RuntimeSingleTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private Class<? extends T> subtype;

    protected RuntimeSingleTypeAdapterFactory(Class<T> baseType) {
        if (baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
    }

    public final void registerSubtype(Class<? extends T> subtype) {
        this.subtype = subtype;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Only the exact base type is handled. A subclass request, no registered subtype, or the
        // base registered as its own subtype returns null, so Gson moves on to its next factory.
        if (type.getRawType() != baseType || subtype == null || subtype == baseType) {
            return null;
        }
        final TypeAdapter<? extends T> subtypeAdapter = gson.getAdapter(subtype);
        // The delegate adapter is one that bypasses this factory, so writing a plain base-type
        // instance does not come back here.
        final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, TypeToken.get(baseType));

        return (TypeAdapter<R>) new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // A base-type instance uses the delegate. Any other runtime class, registered or
                // not, uses Gson's own adapter for that class.
                TypeAdapter<T> adapter = value.getClass() == baseType ? baseAdapter : (TypeAdapter<T>) gson.getAdapter(value.getClass());
                adapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Every read produces the registered subtype, whatever the JSON holds.
                return subtypeAdapter.read(in);
            }
        }.nullSafe();
    }
}
