package my.com.elnefen.SSMobileUtilEngine.parser;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

public final class GsonExtensionUtil {

    private GsonExtensionUtil() {
    }

    /**
     * Fields marked GsonExclusionDeserializer are left out of the JSON written, fields marked
     * GsonExclusionSerializer are left alone when JSON is read. Types that carry a JsonAdapter
     * (the runtime type factories) are handled by Gson itself.
     */
    public static Gson createExtendedGsonBuilder() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new AnnotationExclusionStrategy(GsonExclusionDeserializer.class))
                .addDeserializationExclusionStrategy(new AnnotationExclusionStrategy(GsonExclusionSerializer.class))
                .disableHtmlEscaping()
                .create();
    }

    /**
     * Returns the text unchanged when it is not JSON.
     */
    public static String toPrettyFormat(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(jsonString);
            return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create().toJson(json);
        } catch (JsonSyntaxException ex) {
            return jsonString;
        }
    }

    private static final class AnnotationExclusionStrategy implements ExclusionStrategy {
        private final Class<? extends java.lang.annotation.Annotation> annotation;

        AnnotationExclusionStrategy(Class<? extends java.lang.annotation.Annotation> annotation) {
            this.annotation = annotation;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(annotation) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
