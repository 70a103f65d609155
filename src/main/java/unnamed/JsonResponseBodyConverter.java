/*
 * Reads the whole body as text and takes the code, message and data fields from it with org.json.
 * It then turns data into T: types listed in isPrimitiveType are parsed by parsePrimitive, and all
 * others go through the Gson adapter given by JsonConverterFactory. Only code 10000 counts as
 * success. Every other code ends in an ApiException that carries the code, the message and
 * whatever data could be parsed.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Converts a response of the form {code, message, data} into the data object;
 * a code other than 10000 is thrown as an ApiException carrying the parsed data.
 */
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;
    private final TypeAdapter<T> adapter;

    public JsonResponseBodyConverter(Gson gson, Type type, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the body fully and closes it, so the body cannot be read a second time.
        String responseStr = value.string();

        try {
            JSONObject object = new JSONObject(responseStr);
            // A body that is not a JSON object, or that lacks code, message or data, raises
            // JSONException, which is rethrown as JsonParseException. data is taken as text and
            // parsed again below.
            int code = object.getInt("code");
            String message = object.getString("message");
            String data = object.getString("data");
            return parseResult(code, message, data);
        } catch (JSONException e) {
            throw new JsonParseException("Response body parse fail,maybe response body is not json format");
        }
    }

    private T parseResult(int code, String message, String data)throws IOException{
        T dataGet;
        boolean isPrimitive = isPrimitiveType();
        // For example, code 10000 with type Integer and data "42" returns 42. Code 10009 with the
        // same data throws ApiException carrying 42.
        if (code == 10000) {
            if(isPrimitive){
                dataGet = (T)parsePrimitive(data);
            } else {
                // The data text is encoded as UTF-8 bytes and read back through Gson's reader, so
                // the adapter parses it as ordinary JSON input.
                JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(new ByteArrayInputStream(data.getBytes("UTF-8"))));
                dataGet = adapter.read(jsonReader);
            }
            return dataGet;
        } else {
            // Error data is parsed with the same target type; data that does not fit it is passed
            // on as null, so the code and message still reach the caller.
            if(isPrimitive){
                Object errorData = null;
                try {
                    errorData = parsePrimitive(data);
                } catch (IOException | RuntimeException e) {
                }
                throw new ApiException(code, message, errorData);
            } else {
                JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(new ByteArrayInputStream(data.getBytes("UTF-8"))));
                dataGet = null;
                try {
                    dataGet = adapter.read(jsonReader);
                } catch (IOException | RuntimeException e) {
                }
                throw new ApiException(code, message,dataGet);
            }
        }
    }

    /**
     * Only these exact Class objects count. Generic types, arrays and any other class go through
     * the Gson adapter.
     */
    private boolean isPrimitiveType(){
        return type == String.class ||
                type == Boolean.class ||
                type == boolean.class ||
                type == Byte.class ||
                type == byte.class ||
                type == Character.class ||
                type == char.class ||
                type == Double.class ||
                type == double.class ||
                type == Float.class ||
                type == float.class ||
                type == Integer.class ||
                type == int.class ||
                type == Long.class ||
                type == long.class ||
                type == Short.class ||
                type == short.class;
    }

    /**
     * valueOf throws NumberFormatException on unparseable text, for example data "abc" with type
     * Integer. Boolean.valueOf never throws and yields false for anything other than "true" in any
     * case. Character needs exactly one character, so "ab" raises IOException.
     */
    private Object parsePrimitive(String data) throws IOException
    {
        String object = null;
        Object dataGet = null;
        if (type == String.class) {
            object = data;
            dataGet = object;
        } else if (type == Boolean.class || type == boolean.class) {
            object = data;
            dataGet = Boolean.valueOf(object);
        } else if (type == Byte.class || type == byte.class) {
            object = data;
            dataGet = Byte.valueOf(object);
        } else if (type == Character.class || type == char.class) {
            object = data;
            if (object.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was " + object.length());
            }
            dataGet = object.charAt(0);
        } else if (type == Double.class || type == double.class) {
            object = data;
            dataGet = Double.valueOf(object);
        } else if (type == Float.class || type == float.class) {
            object = data;
            dataGet = Float.valueOf(object);
        } else if (type == Integer.class || type == int.class) {
            object = data;
            dataGet = Integer.valueOf(object);
        } else if (type == Long.class || type == long.class) {
            object = data;
            dataGet = Long.valueOf(object);
        } else if (type == Short.class || type == short.class) {
            object = data;
            dataGet = Short.valueOf(object);
        }
        return dataGet;
    }

}
