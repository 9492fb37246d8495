package unnamed;

import java.util.Collections;
import java.util.TreeMap;

/** Keeps "edit" and "create" callbacks ordered by their position. */
public final class CallbackRegistry {
    final TreeMap<Integer, pc2> editCallbacks = new TreeMap<>();
    final TreeMap<Integer, pc2> createCallbacks = new TreeMap<>();

    private static int invokeCallback(uh2 scope, pc2 callback, qc2 record) {
        qc2 value = callback.d(scope, Collections.singletonList(record));
        if (value instanceof ic2) {
            return vi2.g(value.c());
        }
        return -1;
    }

    /** Registers a callback; a taken position moves it after the last one. */
    public final void register(String type, int order, pc2 callback, String holderId) {
        TreeMap<Integer, pc2> callbackMap;
        if ("create".equals(holderId)) {
            callbackMap = createCallbacks;
        } else if ("edit".equals(holderId)) {
            callbackMap = editCallbacks;
        } else {
            throw new IllegalStateException("Unknown callback type: ".concat(String.valueOf(holderId)));
        }
        if (callbackMap.containsKey(order)) {
            order = callbackMap.lastKey() + 1;
        }
        callbackMap.put(order, callback);
    }

    /** Runs the edit callbacks, then the create callbacks, for a mutation. */
    public final void dispatch(uh2 scope, cc2 mutation) {
        vm2 mutationRecord = new vm2(mutation);
        for (Integer key : editCallbacks.keySet()) {
            bc2 stateBackup = mutation.c().clone();
            int result = invokeCallback(scope, editCallbacks.get(key), mutationRecord);
            if (result == 2 || result == -1) {
                // Restore the state saved before the callback ran.
                mutation.d(stateBackup);
            }
        }

        for (Integer key : createCallbacks.keySet()) {
            invokeCallback(scope, createCallbacks.get(key), mutationRecord);
        }
    }
}
