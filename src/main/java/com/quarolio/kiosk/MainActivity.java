/*
 * Starts the kiosk UI. onCreate sets the window to draw edge to edge, keep the screen on and hide
 * the system bars. It then builds a KioskViewModel factory from the application's container and
 * installs Compose content. On each composition that content calls showKioskNav. showKioskNav gets
 * the KioskViewModel from the current ViewModelStoreOwner's store under a fixed key and hands it
 * to KioskNav.
 */
package com.quarolio.kiosk;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;

import com.quarolio.kiosk.ui.navigation.KioskNavKt;
import com.quarolio.kiosk.ui.state.KioskViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class MainActivity extends ComponentActivity {
    public static final int $stable = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so ComponentActivity's own lifecycle and saved-state setup happen before the
        // window and content are configured.
        super.onCreate(savedInstanceState);

        // Draw behind the system bars, with the default auto styles for both bars.
        EdgeToEdge.enable(this);
        // The kiosk screen never sleeps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();

        WindowInsetsControllerCompat insets = WindowCompat.getInsetsController(window, decorView);
        insets.hide(WindowInsetsCompat.Type.systemBars());
        // Hidden bars can be shown briefly with a swipe from the screen edge, then hide again.
        insets.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        Application application = getApplication();
        // Only forces a NullPointerException if the application is null. The cast that follows
        // also requires it to be a KioskApp.
        application.getClass();
        KioskViewModel.Factory factory = new KioskViewModel.Factory(
                ((KioskApp) application).getContainer());
        // The lambda captures the single factory built above, so every composition passes the same
        // instance.
        ComposableLambda content = ComposableLambdaKt.composableLambdaInstance(
                -142753266,
                true,
                (Function2<Composer, Integer, Unit>) (composer, changed) -> kioskContent(factory, composer, changed));
        // setContent reuses an existing ComposeView, and registers this activity as the view-tree
        // lifecycle, view model store and saved state owner before attaching a new one.
        ComponentActivityKt.setContent(this, null, (Function2) content);

    }

    public static Unit kioskContent(KioskViewModel.Factory factory, Composer composer, int changed) {
        return showKioskNav(factory, composer, changed);
    }

    private static final Unit showKioskNav(KioskViewModel.Factory factory, Composer composer, int changed) {
        ViewModelProvider.Factory providerFactory = factory;
        // Low bits equal to 2 mean the body may be skipped. For example, changed = 2 gives false
        // and changed = 0 gives true. shouldExecute makes the final decision.
        boolean shouldCompose = (changed & 3) != 2;
        int changedBit = changed & 1;
        if (composer.shouldExecute(shouldCompose, changedBit)) {
            ViewModelStoreOwner localViewModelStoreOwner =
                    LocalViewModelStoreOwner.INSTANCE.getCurrent(composer, LocalViewModelStoreOwner.$stable);
            // The view model needs a store owner from the composition, so composing without one
            // fails here.
            if (localViewModelStoreOwner == null) {
                throw new IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
            }
            // Owners that supply defaults also provide creation extras and a fallback factory.
            // Other owners get empty extras.
            boolean hasDefaults = localViewModelStoreOwner instanceof HasDefaultViewModelProviderFactory;
            CreationExtras creationExtras;
            if (hasDefaults) {
                creationExtras = ((HasDefaultViewModelProviderFactory) localViewModelStoreOwner).getDefaultViewModelCreationExtras();
            } else {
                creationExtras = CreationExtras.Empty.INSTANCE;
            }
            KClass kClass = Reflection.getOrCreateKotlinClass(KioskViewModel.class);
            // The factory from onCreate is used as is; only a null one falls back to the owner's
            // default or to NewInstanceFactory.
            if (factory == null) {
                if (hasDefaults) {
                    providerFactory = ((HasDefaultViewModelProviderFactory) localViewModelStoreOwner).getDefaultViewModelProviderFactory();
                } else {
                    providerFactory = new ViewModelProvider.NewInstanceFactory();
                }
            }
            providerFactory.getClass();
            creationExtras.getClass();
            ViewModelStore store = localViewModelStoreOwner.getViewModelStore();

            // The provider works over the owner's store, so a view model it returns lives as long
            // as that store.
            ViewModelProvider viewModelProvider = new ViewModelProvider(store, providerFactory, creationExtras);




            // The key is the fixed prefix plus the qualified class name, for example
            // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.quarolio.kiosk.ui.state.KioskViewModel".
            // It stays the same on every recomposition, so the store returns the same view model.
            String qualifiedName = kClass.getQualifiedName();
            // Kotlin gives no qualified name for local or anonymous classes, so no stable key
            // could be formed.
            if (qualifiedName == null) {
                throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
            }
            // get returns the instance already stored under the key, or creates one with the
            // factory and stores it.
            KioskNavKt.KioskNav(
                    (KioskViewModel) viewModelProvider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), kClass),
                    composer, KioskViewModel.$stable);
        } else {
            // When skipped, the output from the previous composition is kept.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
