/*
 * Supplies Retrofit converters backed by the shared Gson from JsonAdapters. Every response type
 * gets a JsonResponseBodyConverter, which unwraps the code, message and data envelope. Request
 * bodies use the scalars factory for the types it handles and fall back to Gson for all others.
 * String conversion is left to Retrofit's default.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class JsonConverterFactory extends Converter.Factory {

    /**
     * Initialized on class load, so getGson, with its reflection, runs the first time this factory
     * class is used.
     */
    private static Gson gson = JsonAdapters.getGson();
    private static ScalarsConverterFactory primaryFactory = ScalarsConverterFactory.create();
    private static GsonConverterFactory fallbackFactory = GsonConverterFactory.create(gson);

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // This never returns null, so the factory claims every response type. Factories added
        // after it in Retrofit are not consulted for response bodies.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(gson, type, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // ScalarsConverterFactory returns null for types it does not handle, which is the signal
        // to try Gson.
        Converter<?, RequestBody> converter = primaryFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        if(converter == null) {
            converter =  fallbackFactory.requestBodyConverter(type,parameterAnnotations, methodAnnotations, retrofit);
        }
        return converter;
    }

    @Override
    public Converter<?, String> stringConverter(Type type,
                                                Annotation[] annotations,
                                                Retrofit retrofit) {
        return super.stringConverter(type, annotations, retrofit);
    }
}
