// Stand-in for the Health Connect provider app (a host the tests lack): keeps the records it is
// given in memory and answers reads (time range, pages), change tokens and changes. All
// permissions are granted. Only the calls the app makes are answered. (Java, so the app's Kotlin
// compile of stubs/ leaves it out; each suspend call answers at once.)
package androidx.health.connect.client;

import androidx.health.connect.client.changes.Change;
import androidx.health.connect.client.changes.DeletionChange;
import androidx.health.connect.client.changes.UpsertionChange;
import androidx.health.connect.client.records.IntervalRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.request.AggregateGroupByDurationRequest;
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest;
import androidx.health.connect.client.request.AggregateRequest;
import androidx.health.connect.client.request.ChangesTokenRequest;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.ChangesResponse;
import androidx.health.connect.client.response.InsertRecordsResponse;
import androidx.health.connect.client.response.ReadRecordResponse;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;
import java.time.Instant;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import org.robolectric.RuntimeEnvironment;

/**
 * One shared instance holds the records and the change log, each method working under the instance
 * lock; install clears both, so every test starts from an empty provider. Changes tokens and page
 * tokens are plain positions in these lists.
 */
public final class InMemoryHealthConnectClient implements HealthConnectClient {

    public static final InMemoryHealthConnectClient INSTANCE = new InMemoryHealthConnectClient();

    private final List<Record> records = new ArrayList<>();

    // The records now kept, in the order they came in.
    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }
    // Every insert, update and delete in order, with its record class; a changes token is a
    // position in this list followed by the record classes it covers.
    private final List<Class<?>> changeTypes = new ArrayList<>();
    private final List<Change> changes = new ArrayList<>();

    private boolean installed = false;
    // What reads of records throw (as a provider whose service fails), set by a test; null to answer.
    private RuntimeException readFailure;

    public synchronized void failReads(RuntimeException failure) {
        readFailure = failure;
    }

    // The provider is installed empty for a test, and removed after it.
    public synchronized void install(boolean installed) {
        this.installed = installed;
        readFailure = null;
        records.clear();
        changeTypes.clear();
        changes.clear();
    }

    public synchronized boolean isInstalled() {
        return installed;
    }

    // Puts records as an app writes them: the provider gives each a new id and the writer's
    // package as its origin.
    public synchronized List<String> put(List<? extends Record> newRecords, String packageName) {
        List<String> ids = new ArrayList<>();
        for (Record record : newRecords) {
            String id = UUID.randomUUID().toString();
            setMetadata(record.getMetadata(), "id", id);
            setMetadata(record.getMetadata(), "dataOrigin", new DataOrigin(packageName));
            records.add(record);
            addChange(record.getClass(), new UpsertionChange(record));
            ids.add(id);
        }
        return ids;
    }

    private void addChange(Class<?> type, Change change) {
        changeTypes.add(type);
        changes.add(change);
    }

    private static void setMetadata(Metadata metadata, String field, Object value) {
        try {
            java.lang.reflect.Field f = Metadata.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(metadata, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private final PermissionController permissionController = new PermissionController() {
        @Override
        public Object getGrantedPermissions(Continuation<? super Set<String>> continuation) {
            return new AbstractSet<String>() {
                @Override public Iterator<String> iterator() { return Collections.emptyIterator(); }
                @Override public int size() { return 0; }
                // Any permission is reported as granted, while the set iterates empty with size 0;
                // the real controller returns only the permissions the user has granted.
                @Override public boolean contains(Object o) { return true; }
                @Override public boolean containsAll(Collection<?> c) { return true; }
            };
        }

        @Override
        public Object revokeAllPermissions(Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    };

    @Override
    public PermissionController getPermissionController() {
        return permissionController;
    }

    @Override
    public Object insertRecords(List<? extends Record> records, Continuation<? super InsertRecordsResponse> continuation) {
        // Each call here returns its response at once instead of suspending, and records are
        // stamped with the test application's package as origin.
        return new InsertRecordsResponse(put(records, RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Override
    public synchronized Object updateRecords(List<? extends Record> updated, Continuation<? super Unit> continuation) {
        for (Record record : updated) {
            int index = indexOf(record.getClass(), record.getMetadata().getId());
            if (index < 0) throw new IllegalArgumentException("no record " + record.getMetadata().getId());
            setMetadata(record.getMetadata(), "dataOrigin", records.get(index).getMetadata().getDataOrigin());
            records.set(index, record);
            addChange(record.getClass(), new UpsertionChange(record));
        }
        return Unit.INSTANCE;
    }

    private int indexOf(Class<?> type, String id) {
        for (int i = 0; i < records.size(); i++) {
            if (type.isInstance(records.get(i)) && records.get(i).getMetadata().getId().equals(id)) return i;
        }
        return -1;
    }

    @Override
    public synchronized Object deleteRecords(KClass<? extends Record> recordType, List<String> recordIds, List<String> clientRecordIds, Continuation<? super Unit> continuation) {
        Class<?> type = JvmClassMappingKt.getJavaClass(recordType);
        for (Iterator<Record> it = records.iterator(); it.hasNext(); ) {
            Record record = it.next();
            if (type.isInstance(record) && (recordIds.contains(record.getMetadata().getId()) || clientRecordIds.contains(record.getMetadata().getClientRecordId()))) {
                it.remove();
                addChange(type, new DeletionChange(record.getMetadata().getId()));
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteRecords(KClass<? extends Record> recordType, TimeRangeFilter timeRangeFilter, Continuation<? super Unit> continuation) {
        // Deleting by time range throws here, where the real client deletes the matching records.
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized <T extends Record> Object readRecord(KClass<T> recordType, String recordId, Continuation<? super ReadRecordResponse<T>> continuation) {
        int index = indexOf(JvmClassMappingKt.getJavaClass(recordType), recordId);
        if (index < 0) throw new IllegalArgumentException("no record " + recordId);
        @SuppressWarnings("unchecked") T record = (T) records.get(index);
        return new ReadRecordResponse<>(record);
    }

    // Records of the type whose start lies in the time range, request.getPageSize() to a page;
    // the page token is the position of the next page.
    @Override
    public synchronized <T extends Record> Object readRecords(ReadRecordsRequest<T> request, Continuation<? super ReadRecordsResponse<T>> continuation) {
        if (readFailure != null) throw readFailure;
        Class<?> type = JvmClassMappingKt.getJavaClass(request.getRecordType());
        Instant start = request.getTimeRangeFilter().getStartTime();
        Instant end = request.getTimeRangeFilter().getEndTime();
        List<T> matching = new ArrayList<>();
        for (Record record : records) {
            Instant time = ((IntervalRecord) record).getStartTime();
            if (type.isInstance(record) && (start == null || !time.isBefore(start)) && (end == null || time.isBefore(end))) {
                @SuppressWarnings("unchecked") T typed = (T) record;
                matching.add(typed);
            }
        }
        int from = request.getPageToken() == null ? 0 : Integer.parseInt(request.getPageToken());
        int to = Math.min(from + request.getPageSize(), matching.size());
        return new ReadRecordsResponse<>(new ArrayList<>(matching.subList(from, to)), to < matching.size() ? String.valueOf(to) : null);
    }

    @Override
    public synchronized Object getChangesToken(ChangesTokenRequest request, Continuation<? super String> continuation) {
        StringBuilder token = new StringBuilder(String.valueOf(changes.size()));
        for (KClass<? extends Record> type : request.getRecordTypes()) {
            token.append(':').append(JvmClassMappingKt.getJavaClass(type).getName());
        }
        return token.toString();
    }

    @Override
    public synchronized Object getChanges(String changesToken, Continuation<? super ChangesResponse> continuation) {
        List<String> parts = Arrays.asList(changesToken.split(":"));
        List<String> types = parts.subList(1, parts.size());
        List<Change> since = new ArrayList<>();
        for (int i = Integer.parseInt(parts.get(0)); i < changes.size(); i++) {
            if (types.contains(changeTypes.get(i).getName())) since.add(changes.get(i));
        }
        String next = changes.size() + changesToken.substring(parts.get(0).length());
        return new ChangesResponse(since, next, false, false);
    }

    @Override
    public Object aggregate(AggregateRequest request, Continuation continuation) {
        // Every aggregate call throws here, where the real client returns the aggregated metrics.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object aggregateGroupByDuration(AggregateGroupByDurationRequest request, Continuation continuation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object aggregateGroupByPeriod(AggregateGroupByPeriodRequest request, Continuation continuation) {
        throw new UnsupportedOperationException();
    }
}
