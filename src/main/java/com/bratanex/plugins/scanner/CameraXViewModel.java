/*
 * Obtains the CameraX ProcessCameraProvider once per view model and exposes it as LiveData. The
 * first call to getProcessCameraProvider creates the LiveData and starts the asynchronous lookup.
 * Later calls return that same LiveData, which receives the provider on the main thread when the
 * future completes.
 */
package com.bratanex.plugins.scanner;

import android.app.Application;
import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** View model for CameraX. */
public final class CameraXViewModel extends AndroidViewModel {
  private static final String TAG = "CameraXViewModel";

  private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

  public CameraXViewModel(Application application) {
    super(application);
  }

  public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
    if (cameraProviderLiveData == null) {
      cameraProviderLiveData = new MutableLiveData<>();
      ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
        ProcessCameraProvider.getInstance(getApplication());

      // The listener runs on the main executor, which setValue requires; a failed lookup is only
      // logged, and the LiveData then never gets a value.
      cameraProviderFuture.addListener(
        () -> {
          try {
            cameraProviderLiveData.setValue(cameraProviderFuture.get());
          } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "Unhandled exception", e);
          }
        },
        ContextCompat.getMainExecutor(getApplication()));
    }

    return cameraProviderLiveData;
  }
}
