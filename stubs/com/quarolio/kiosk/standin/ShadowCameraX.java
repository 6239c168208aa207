/*
 * Robolectric's side of the camera stand-in (CameraStandIn, beside this file): shadows of the
 * CameraX calls the screens make, so that getInstance and bind succeed without a camera HAL and
 * the frames come from CameraStandIn. Registered for every Robolectric run in
 * robolectric.properties.
 */
package com.quarolio.kiosk.standin;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import androidx.camera.core.impl.utils.futures.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

/**
 * Shadows CameraX so that getInstance hands back one provider built once, binding attaches
 * nothing, and captures and analyzers go to CameraStandIn.
 */
public final class ShadowCameraX {
    private ShadowCameraX() {}

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion")
    public static class ShadowProviderCompanion {
        private static ProcessCameraProvider provider;

        @Implementation
        protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            synchronized (ShadowProviderCompanion.class) {
                if (provider == null) {
                    provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                            ReflectionHelpers.ClassParameter.from(
                                    ReflectionHelpers.loadClass(ProcessCameraProvider.class.getClassLoader(),
                                            "androidx.camera.lifecycle.LifecycleCameraProviderImpl"), null));
                }
                return Futures.immediateFuture(provider);
            }
        }
    }

    @Implements(ProcessCameraProvider.class)
    public static class ShadowProvider {
        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            // Binding attaches no camera and gives null here, unlike CameraX, whose
            // bindToLifecycle returns the bound Camera.
            return null;
        }

        @Implementation
        protected void unbind(UseCase... useCases) {
            CameraStandIn.analyzersCleared();
        }

        @Implementation
        protected void unbindAll() {
            CameraStandIn.analyzersCleared();
        }
    }

    @Implements(ImageCapture.class)
    public static class ShadowImageCapture {
        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            CameraStandIn.takePicture(executor, callback);
        }
    }

    @Implements(ImageAnalysis.class)
    public static class ShadowImageAnalysis {
        @Implementation
        protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
            CameraStandIn.analyzerSet(executor, analyzer);
        }

        @Implementation
        protected void clearAnalyzer() {
            CameraStandIn.analyzersCleared();
        }
    }
}
