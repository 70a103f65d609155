/*
 * Builds one shared Gson with lenient adapters. Strings accept numbers and nulls, ints accept any
 * numeric token and null, and collections go through a custom factory. getGson creates the
 * instance on its first call. The collection factory uses a ConstructorConstructor built from
 * GsonBuilder's own instance-creator map, which it reads by reflection. Collection elements are
 * written through RuntimeTypeAdapter, which picks the adapter from each element's actual class
 * where the declared type allows it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Complete unified version of the gson adapter, providing static methods get GSON instance
 */
public class JsonAdapters {

    /**
     * Created lazily by getGson and then kept. JsonConverterFactory reads it during its own static
     * initialization.
     */
    private static Gson gson;

    public static Gson getGson(){
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();

            // Registered for exact types only, so just String, int and Integer use the lenient
            // adapters below. Other numeric types such as long keep Gson's defaults.
            builder.registerTypeAdapter(String.class, JsonAdapters.stringAdapter);
            builder.registerTypeAdapter(Integer.TYPE, numberAdapter);//int
            builder.registerTypeAdapter(Integer.class, numberAdapter);//Integer

            /**
             * 反射获取 instanceCreators InstanceCreator
             */

            try {
                // If the private field cannot be found or read, the exception is printed and Gson
                // is built without the collection factory. Collections then fall back to Gson's
                // built-in handling.
                Field declaredField = builder.getClass().getDeclaredField("instanceCreators");
                declaredField.setAccessible(true);
                Map<Type, InstanceCreator<?>> instanceCreators = (Map<Type, InstanceCreator<?>>)declaredField.get(builder);
                builder.registerTypeAdapterFactory(new CollectionTypeAdapterFactory(new ConstructorConstructor(instanceCreators)));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            gson = builder.create();

        }

        return gson;
    }

    /**
     * A JSON null is read as an empty string, not null. A null String is written as JSON null.
     */
    public static final TypeAdapter<String> stringAdapter = new TypeAdapter<String>() {

        @Override
        public String read(JsonReader reader) throws IOException {
            return readString(reader);
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            writeString(writer,value);
        }

        // Any failure is printed and swallowed, and the empty string is returned instead of an
        // exception being thrown.
        public String readString(JsonReader reader){
            String value = "";
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else if (reader.peek() == JsonToken.NUMBER){
                    // whole numbers are written without a fractional part
                    Double v = reader.nextDouble();
                    // v == iv unboxes v and widens iv to double. For example, 3.0 gives "3".
                    // 5000000000.0 is outside int range, so intValue differs and the long branch
                    // gives "5000000000". 2.5 fails both checks and gives "2.5".
                    int iv = v.intValue();
                    if(v == iv){
                        value = String.valueOf(iv);
                    } else {
                        long lv = v.longValue();
                        if(v == lv){
                            value = String.valueOf(lv);
                        } else {
                            value = String.valueOf(v);
                        }
                    }
                } else {
                    value = reader.nextString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        }

        public void writeString(JsonWriter writer,String value){
            try {
                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.value(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Used for int and Integer. A JSON null reads as 0, not null. Every number is read as a double
     * and cast to int, so 7.9 becomes 7, and values beyond int range clamp to Integer.MAX_VALUE or
     * Integer.MIN_VALUE.
     */
    public static final TypeAdapter<Number> numberAdapter = new TypeAdapter<Number>(){

        @Override
        public Number read(JsonReader reader) throws IOException {
            return readNumber(reader);
        }

        @Override
        public void write(JsonWriter writer, Number number) throws IOException {
            writeNumber(writer, number);
        }

        public Number readNumber(JsonReader reader)throws IOException{
            Number value = 0;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                try {
                    // nextDouble throws NumberFormatException for a string token that is not
                    // numeric. It is rethrown as JsonSyntaxException so Gson reports it as a parse
                    // error.
                    value = (int) reader.nextDouble();
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            return value;
        }

        public void writeNumber(JsonWriter writer, Number number)throws IOException{
            writer.value(number);
        }
    };


    /**
     * Reads always go to the delegate. Writes switch to the value's runtime class when the
     * declared type is Object, a type variable or a plain class.
     */
    static final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {

        private final Gson gson;
        private final TypeAdapter<T> delegate;
        private final Type type;

        RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type type) {
            this.gson = gson;
            this.delegate = delegate;
            this.type = type;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            return delegate.read(in);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void write(JsonWriter out, T value) throws IOException {
            TypeAdapter chosen = delegate;

            Type runtimeType = resolveType(type, value);
            if (runtimeType != type) {
                chosen = gson.getAdapter(TypeToken.get(runtimeType));
                // If the runtime class would get only Gson's field-by-field reflective adapter,
                // but the declared type has a dedicated adapter, the dedicated one is kept.
                if ((chosen instanceof ReflectiveTypeAdapterFactory.Adapter) && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                    chosen = delegate;
                }
            }
            chosen.write(out, value);
        }

        /**
         * A null value keeps the declared type, so the delegate writes it.
         */
        private Type resolveType(Type type, Object value) {
            if (value == null) {
                return type;
            }
            if ((type == Object.class) || (type instanceof TypeVariable) || (type instanceof Class)) {
                return value.getClass();
            }
            return type;
        }
    }

    /**
     * Only Collection subtypes get an adapter. Returning null for any other type makes Gson ask
     * the next factory.
     */
    public static final class CollectionTypeAdapterFactory implements TypeAdapterFactory {

        private final ConstructorConstructor constructorConstructor;

        public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
            this.constructorConstructor = constructorConstructor;
        }

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();

            Class<? super T> rawType = typeToken.getRawType();
            if (!Collection.class.isAssignableFrom(rawType)) {
                return null;
            }

            // For a raw collection type the element type resolves to Object, so each element is
            // later written by its runtime class.
            Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
            TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
            ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

            @SuppressWarnings({"unchecked", "rawtypes"})
            TypeAdapter<T> result = new CollectionAdapter(gson,elementType, elementTypeAdapter, constructor);
            return result;
        }

        final class CollectionAdapter<E> extends TypeAdapter {
            private final TypeAdapter<E> elementAdapter;
            private final ObjectConstructor<? extends Collection<E>> collectionConstructor;

            @Override
            public Object read(JsonReader reader) throws IOException {
                return readCollection(reader);
            }

            @Override
            public void write(JsonWriter writer, Object object) throws IOException {
                writeCollection(writer, (Collection<E>)object);
            }

            public CollectionAdapter(Gson gson, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> collectionConstructor){
                this.elementAdapter = new RuntimeTypeAdapter<E>(gson,elementTypeAdapter, elementType);
                this.collectionConstructor = collectionConstructor;
            }

            public Collection<E> readCollection(JsonReader in) throws IOException {
                Collection<E> collection = null;
                // A JSON null yields a new empty collection instead of null, so collection fields
                // read this way are never null.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    collection = collectionConstructor.construct();
                    return collection;
                } else {
                    collection = collectionConstructor.construct();
                }

                in.beginArray();
                while (in.hasNext()) {
                    // Each element goes through the element adapter, so a null String element, for
                    // instance, becomes an empty string through stringAdapter.
                    E instance = elementAdapter.read(in);
                    collection.add(instance);
                }
                in.endArray();
                return collection;
            }

            public void writeCollection(JsonWriter out, Collection<E> collection) throws IOException {
                // A null collection is written as JSON null. This differs from reading, which
                // turns JSON null into an empty collection.
                if (collection == null) {
                    out.nullValue();
                    return;
                }

                out.beginArray();

                Iterator<E> iterator = collection.iterator();
                while (iterator.hasNext()) {
                    E instance = iterator.next();
                    elementAdapter.write(out, instance);
                }
                out.endArray();
            }
        }
    }
}
