// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here
// serves and whose server can't be had: a small working in-memory document store. It keeps the
// documents of each collection (as Gson trees), answers queries (whereEqualTo, orderBy, startAfter,
// limit), fills @ServerTimestamp fields on write, and tells snapshot listeners of changes on the
// main thread. Answers come as play-services-tasks Tasks. Only the members the app calls are here.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    // Dates are kept as epoch milliseconds, so they order and round-trip exactly.
    final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) ->
                    new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) ->
                    new Date(json.getAsLong()))
            .create();

    // collection path -> (document id -> data); ids kept in order, as the server orders by key.
    private final Map<String, TreeMap<String, JsonObject>> collections = new HashMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastServerTime = 0;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Applies the writes at one server time, then tells the listeners whose results changed. */
    synchronized void commit(List<DocumentReference> references, List<Object> values) {
        long serverTime = Math.max(System.currentTimeMillis(), lastServerTime + 1);
        lastServerTime = serverTime;
        for (int i = 0; i < references.size(); i++) {
            DocumentReference reference = references.get(i);
            Object value = values.get(i);
            JsonObject data = gson.toJsonTree(value).getAsJsonObject();
            for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(ServerTimestamp.class)) {
                        try {
                            field.setAccessible(true);
                            if (field.get(value) == null) {
                                data.addProperty(field.getName(), serverTime);
                            }
                        } catch (IllegalAccessException ignored) {
                        }
                    }
                }
            }
            TreeMap<String, JsonObject> documents = collections.get(reference.collectionPath());
            if (documents == null) {
                documents = new TreeMap<>();
                collections.put(reference.collectionPath(), documents);
            }
            documents.put(reference.getId(), data);
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.refresh(false);
        }
    }

    /** A copy of the documents of one collection, in id order. */
    synchronized List<DocumentSnapshot> documents(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        TreeMap<String, JsonObject> documents = collections.get(collectionPath);
        if (documents != null) {
            for (Map.Entry<String, JsonObject> entry : documents.entrySet()) {
                result.add(new QueryDocumentSnapshot(
                        new DocumentReference(this, collectionPath + "/" + entry.getKey()),
                        entry.getValue().deepCopy()));
            }
        }
        return result;
    }

    synchronized void addRegistration(Query.Registration registration) {
        registrations.add(registration);
    }

    synchronized void removeRegistration(Query.Registration registration) {
        registrations.remove(registration);
    }

    void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
