/*
 * A Retrofit converter factory that turns any response body into the requested type with one Gson
 * instance per factory. The type adapter is looked up once per converter. Each conversion then
 * reads the body as a character stream.
 */
package com.talnorex.engine;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用宽松模式的 Gson 解析服务器返回的任意类型（包括裸数组）
 */
public class LenientGsonConverterFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    public static LenientGsonConverterFactory create() {
        return new LenientGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                try {
                    JsonReader reader = gson.newJsonReader(value.charStream());
                    // Lenient mode accepts JSON that strict parsing rejects, such as unquoted
                    // names or single-quoted strings.
                    reader.setLenient(true);
                    return adapter.read(reader);
                } finally {
                    // Closing in finally releases the body even when reading throws.
                    value.close();
                }
            }
        };
    }
}
