/*
 * Static helpers over one shared Gson instance, created in the static initializer, for turning
 * objects into JSON and parsing JSON into objects, lists and maps; TypeCapture recovers a generic
 * type argument from an anonymous subclass.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils<T> {

	static Type type;

	private static Gson gson = null;

	static {
		if (gson == null) {
			gson = new Gson();
		}
	}

	private JsonUtils() {
	}

	public static String toJson(Object obj) {

		String gsonString = null;
		if (gson != null) {
			gsonString = gson.toJson(obj);
		}
		return gsonString;
	}

	public static <T> T fromJson(String gsonString, Class<T> cls) {
		T t = null;
		if (gson != null) {
			t = gson.fromJson(gsonString, cls);
		}
		return t;
	}

	public static <T> List<T> fromJsonList(String json, Class<T> cls) {
		List<T> mList = null;
		if (gson != null) {
			// The element type comes from cls; T alone is erased to a type variable.
			mList = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
		}
		return mList;

	}

	public static <T> List<Map<String, T>> fromJsonListOfMaps(String json) {
		List<Map<String, T>> mList = null;
		if (gson != null) {
			// The TypeToken captures the method's type variable T, not a concrete class, so Gson
			// picks the value types itself.
			mList = gson.fromJson(json, new TypeToken<List<Map<String, T>>>() {
			}.getType());
		}
		return mList;

	}

	public static <T> Map<String, T> fromJsonMap(String json) {
		Map<String, T> mMap = null;
		if (gson != null) {
			mMap = gson.fromJson(json, new TypeToken<Map<String, T>>() {
			}.getType());
		}
		return mMap;

	}

	/**
	 * Must be instantiated as an anonymous subclass such as new TypeCapture<List<String>>() {},
	 * whose superclass type argument becomes type in Gson's canonical form.
	 */
	public static class TypeCapture<T> {
		Type type;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public TypeCapture() {
			Log.d("getclass", getClass().toString());
			type = resolveSuperclassTypeArgument(getClass());
			Log.d("typeClass", type.toString());
		}

		static Type resolveSuperclassTypeArgument(Class<?> subclass) {
			Type superclass = subclass.getGenericSuperclass();
			Log.d("superclass", superclass.toString());
			// A direct new TypeCapture() has Object as its superclass, a plain Class, and so
			// throws.
			if (superclass instanceof Class) {
				throw new RuntimeException("Missing type parameter.");
			}
			ParameterizedType parameterized = (ParameterizedType) superclass;
			Log.d("parameterized", parameterized.toString());
			return $Gson$Types.canonicalize(parameterized
					.getActualTypeArguments()[0]);
		}
	}

}
