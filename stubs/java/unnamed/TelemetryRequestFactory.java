/*
 * Library internal of Play services base (the remote call behind TelemetryLoggingClient.log), written from
 * TelemetryClient: sends the telemetry data through the connected service and completes the task.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

final class TelemetryRequestFactory implements RemoteCall<TelemetryClient2, TaskCompletionSource<Void>> {
    private final TelemetryData data;

    TelemetryRequestFactory(TelemetryData data) {
        this.data = data;
    }

    @Override
    public void accept(TelemetryClient2 client, TaskCompletionSource<Void> completion) throws RemoteException {
        ((TelemetryServiceProxy) client.getService()).log(data);
        completion.setResult(null);
    }
}
