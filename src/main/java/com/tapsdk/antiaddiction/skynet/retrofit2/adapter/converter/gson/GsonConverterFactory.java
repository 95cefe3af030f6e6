/*
 * Plugs JSON handling into the Retrofit stack. Outgoing body objects are serialized with one
 * shared Gson. Every answer body is parsed as a JSON object and passed through the error checkers
 * in list order; only then is its data member adapted to the method's declared type. A checker
 * that throws stops the conversion, so the caller's error path receives the exception instead of a
 * value.
 */
package com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson;

import com.tapsdk.antiaddiction.skynet.NetServerErrorChecker;
import com.tapsdk.antiaddiction.skynet.okhttp3.MediaType;
import com.tapsdk.antiaddiction.skynet.okhttp3.RequestBody;
import com.tapsdk.antiaddiction.skynet.okhttp3.ResponseBody;
import com.tapsdk.antiaddiction.skynet.retrofit2.Converter;
import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;
import com.tds.gson.Gson;
import com.tds.gson.JsonObject;
import com.tds.gson.JsonParser;
import com.tds.gson.TypeAdapter;
import com.tds.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Request bodies go out as JSON. Answers are `{"success":…, "data":…}`: every checker sees the
 * whole answer (and throws for a failed one), then data is read into the declared type.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson = new Gson();
    private final List<NetServerErrorChecker> checkers;

    private GsonConverterFactory(List<NetServerErrorChecker> checkers) {
        this.checkers = checkers;
    }

    public static GsonConverterFactory create(List<NetServerErrorChecker> checkers) {
        return new GsonConverterFactory(checkers);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The adapter is looked up once, when the converter is built for a method's type, not on
        // every answer.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // The whole body is read as one string. Malformed JSON, or JSON that is not an
                    // object, throws here, before any checker runs.
                    JsonObject answer = JsonParser.parseString(value.string()).getAsJsonObject();
                    for (NetServerErrorChecker checker : checkers) {
                        checker.check(answer);
                    }
                    // Only the data member is converted, so the success flag of the envelope never
                    // reaches the result type.
                    return adapter.fromJsonTree(answer.get("data"));
                } finally {
                    // Closing in finally releases the body whether parsing, a checker or the
                    // adapter throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // The declared type is not used; Gson serializes the value by its runtime class.
                return RequestBody.create(JSON, gson.toJson(value));
            }
        };
    }
}
