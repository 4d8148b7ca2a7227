// Stand-in for Cloud Firestore's Query (firebase-firestore is not served): runs against the
// in-memory store of FirebaseFirestore. Equality filters, one orderBy (ties broken by document id,
// documents without the field left out, as the server does), startAfter a snapshot, limit;
// get() answers with a completed Task, addSnapshotListener sends the first result and every
// changed result on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<String> filterFields;
    private final List<JsonElement> filterValues;
    private final String orderField;
    private final Direction direction;
    private final DocumentSnapshot startAfter;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<>(), new ArrayList<>(), null, Direction.ASCENDING, null, -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<String> filterFields,
                  List<JsonElement> filterValues, String orderField, Direction direction,
                  DocumentSnapshot startAfter, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderField = orderField;
        this.direction = direction;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<String> fields = new ArrayList<>(filterFields);
        List<JsonElement> values = new ArrayList<>(filterValues);
        fields.add(field);
        values.add(firestore.gson.toJsonTree(value));
        return new Query(firestore, path, fields, values, orderField, direction, startAfter, limit);
    }

    public Query orderBy(String field, Direction direction) {
        // Here a second orderBy replaces the first. Firestore adds it as a further sort key and
        // rejects orderBy after startAfter.
        return new Query(firestore, path, filterFields, filterValues, field, direction, startAfter, limit);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, path, filterFields, filterValues, orderField, direction, snapshot, limit);
    }

    /**
     * Here 0 gives an empty result and a negative value means no limit. Firestore rejects any
     * limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filterFields, filterValues, orderField, direction, startAfter, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(run()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        firestore.addRegistration(registration);
        registration.refresh(true);
        return registration;
    }

    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : firestore.documents(path)) {
            boolean matches = true;
            for (int i = 0; i < filterFields.size(); i++) {
                // Only top-level keys are looked up, so a dotted path such as a.b matches nothing.
                // Firestore reads it as a nested field.
                JsonElement value = document.data.get(filterFields.get(i));
                matches &= value != null && value.equals(filterValues.get(i));
            }
            if (matches && (orderField == null || document.data.has(orderField))) {
                result.add(document);
            }
        }
        if (orderField != null) {
            Collections.sort(result, this::compare);
        }
        // A snapshot with no data is silently ignored here, while Firestore rejects a cursor on a
        // document that doesn't exist.
        if (startAfter != null && startAfter.data != null) {
            List<DocumentSnapshot> after = new ArrayList<>();
            for (DocumentSnapshot document : result) {
                if (compare(document, startAfter) > 0) {
                    after.add(document);
                }
            }
            result = after;
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        int order = 0;
        if (orderField != null) {
            order = compareValues(a.data.get(orderField), b.data.get(orderField));
            if (direction == Direction.DESCENDING) {
                order = -order;
            }
        }
        return order != 0 ? order : a.getId().compareTo(b.getId());
    }

    // Server type order: null, booleans, numbers, strings, anything else.
    private static int compareValues(JsonElement a, JsonElement b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        // Two maps, two arrays or two JSON nulls throw here, while Firestore orders them.
        JsonPrimitive pa = a.getAsJsonPrimitive();
        JsonPrimitive pb = b.getAsJsonPrimitive();
        if (pa.isBoolean()) return Boolean.compare(pa.getAsBoolean(), pb.getAsBoolean());
        if (pa.isNumber()) return Double.compare(pa.getAsDouble(), pb.getAsDouble());
        return pa.getAsString().compareTo(pb.getAsString());
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) return 0;
        if (!value.isJsonPrimitive()) return 4;
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? 1 : primitive.isNumber() ? 2 : 3;
    }

    /** One snapshot listener: the last result it was sent, so only changes are sent again. */
    final class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<DocumentSnapshot> last;
        private volatile boolean removed;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void refresh(boolean always) {
            List<DocumentSnapshot> result = run();
            synchronized (this) {
                if (!always && same(last, result)) return;
                last = result;
            }
            QuerySnapshot snapshot = new QuerySnapshot(result);
            firestore.postToMain(() -> {
                if (!removed) listener.onEvent(snapshot, null);
            });
        }

        private boolean same(List<DocumentSnapshot> a, List<DocumentSnapshot> b) {
            if (a == null || a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                JsonObject da = a.get(i).data;
                if (!a.get(i).getId().equals(b.get(i).getId()) || !da.equals(b.get(i).data)) return false;
            }
            return true;
        }

        @Override
        public void remove() {
            removed = true;
            firestore.removeRegistration(this);
        }
    }
}
