/*
 * Turns a JSON response whose "records" member holds either one object or an array of objects into
 * a list of instances of the asset class given at construction. Each object is mapped by a Gson
 * that reads only @Expose fields. Array entries that are not objects are skipped.
 */
package com.qualadex.android.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResponseAssetDeserializer implements JsonDeserializer<List<Asset>> {

    private Class<? extends Asset> asset;
    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public ResponseAssetDeserializer(Class<? extends Asset> asset) {
        this.asset = asset;
    }

    @Override
    public List<Asset> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        List<Asset> baseAssetList = new ArrayList<>();
        // The root must be a JSON object. If records is missing, get returns null and the next
        // line throws NullPointerException. A JSON null or primitive value falls through both
        // branches and yields an empty list.
        JsonElement element = json.getAsJsonObject().get("records");

        if (element.isJsonObject()) {
            baseAssetList.add(parseJsonObject(element.getAsJsonObject()));

        } else if (element.isJsonArray()) {
            JsonArray dataArray = element.getAsJsonArray();

            for (JsonElement jsonElement : dataArray) {
                if (jsonElement.isJsonObject()) {
                    baseAssetList.add(parseJsonObject(jsonElement.getAsJsonObject()));
                }
            }
        }

        return baseAssetList;
    }

    private Asset parseJsonObject(JsonObject jsonObject) {
        return gson.fromJson(jsonObject, asset);
    }

}
