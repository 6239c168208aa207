package com.quarolio.kiosk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quarolio.kiosk.ui.navigation.KioskNavKt;
import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.ComponentActivity;
import unnamed.ComposableLambda;
import unnamed.ComposeView;
import unnamed.ComposeViewDefaults;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.CoroutineLogger;
import unnamed.CoroutineSingletons;
import unnamed.CreationExtras;
import unnamed.EdgeToEdgeApi23;
import unnamed.EdgeToEdgeApi26;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeApi35;
import unnamed.EdgeToEdgeConfig;
import unnamed.EdgeToEdgeImpl;
import unnamed.EdgeToEdgeProbeView;
import unnamed.EdgeToEdgeRunnable;
import unnamed.EmptyCreationExtras;
import unnamed.HasDefaultViewModelProviderFactory;
import unnamed.InsetsControllerApi26;
import unnamed.InsetsControllerApi30;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerCompat;
import unnamed.KClass;
import unnamed.KioskContentLambda;
import unnamed.LocalViewModelStoreOwner;
import unnamed.NewInstanceFactory;
import unnamed.Reflection;
import unnamed.ScrimStyle;
import unnamed.SystemBarStyle;
import unnamed.ViewModelProvider;
import unnamed.ViewModelProviderFactory;
import unnamed.ViewModelStore;
import unnamed.ViewModelStoreOwner;
import unnamed.ViewTreeLifecycleOwner;
import unnamed.ViewTreeSavedStateRegistryOwner;
import unnamed.ViewTreeViewModelStoreOwner;
import unnamed.ViewWindowSupport;

public final class MainActivity extends ComponentActivity {
    public static final int $stable = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework requires super.onCreate before the window and content are configured.
        super.onCreate(savedInstanceState);

        SystemBarStyle statusBarDetector = new SystemBarStyle((byte) 4);



        // Zero for both scrims gives the status bar no scrim colour. The navigation bar below uses
        // the configured light and dark scrims.
        ScrimStyle statusBarStyle = new ScrimStyle(
                0,
                0,
                statusBarDetector);



        int lightScrim = EdgeToEdgeConfig.lightScrim;
        int darkScrim = EdgeToEdgeConfig.darkScrim;
        SystemBarStyle navigationBarDetector = new SystemBarStyle((byte) 4);



        ScrimStyle navigationBarStyle = new ScrimStyle(
                lightScrim,
                darkScrim,
                navigationBarDetector);



        View decorView = getWindow().getDecorView();

        // The implementation lives in a static field, so it is chosen once per process and shared
        // by later activity instances.
        EdgeToEdgeImpl edgeToEdgeImpl = EdgeToEdgeConfig.impl;



        // Pick the edge-to-edge implementation for the running API level once and cache it.
        if (edgeToEdgeImpl == null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // The highest matching threshold wins. For example, SDK 27 gets the Api26 variant and
            // SDK 24 the Api23 one.
            if (sdkInt >= 35) {
                edgeToEdgeImpl = new EdgeToEdgeApi35();
            } else if (sdkInt >= 30) {
                edgeToEdgeImpl = new EdgeToEdgeApi30();
            } else if (sdkInt >= 29) {
                edgeToEdgeImpl = new EdgeToEdgeApi29();
            } else if (sdkInt >= 28) {
                edgeToEdgeImpl = new EdgeToEdgeApi28();
            } else if (sdkInt >= 26) {
                edgeToEdgeImpl = new EdgeToEdgeApi26();
            } else {
                edgeToEdgeImpl = new EdgeToEdgeApi23();
            }
            EdgeToEdgeConfig.impl = edgeToEdgeImpl;
        }



        EdgeToEdgeRunnable edgeToEdgeRunnable = new EdgeToEdgeRunnable(
                edgeToEdgeImpl, statusBarStyle, navigationBarStyle, this, decorView, (byte) 0);










        // Add a hidden probe view unless one tagged with an implementation is already present.
        ViewGroup viewGroup = (ViewGroup) decorView;
        // A child tagged with an EdgeToEdgeImpl means a probe already exists, so a repeated
        // onCreate on the same decor view adds no second probe.
        int index = 0;
        while (true) {
            if (index >= viewGroup.getChildCount()) {
                Context context = viewGroup.getContext();

                EdgeToEdgeProbeView edgeToEdgeProbeView = new EdgeToEdgeProbeView(
                        edgeToEdgeRunnable,
                        context);








                // The tag is what the scan above looks for on later passes.
                edgeToEdgeProbeView.setTag(edgeToEdgeImpl);

                // 8 is View.GONE. Together with setWillNotDraw, the probe takes no space and draws
                // nothing.
                edgeToEdgeProbeView.setVisibility(8);
                edgeToEdgeProbeView.setWillNotDraw(true);

                viewGroup.addView(edgeToEdgeProbeView);
                break;
            }
            int nextIndex = index + 1;
            View childAt = viewGroup.getChildAt(index);
            if (childAt == null) {
                // getChildAt returns null only outside the child range, so a null here is treated
                // as an index error.
                throw new IndexOutOfBoundsException();
            }
            if (childAt.getTag() instanceof EdgeToEdgeImpl) {
                break;
            } else {
                index = nextIndex;
            }
        }
        // Styles are applied once right away, then the implementation applies its settings to the
        // window.
        edgeToEdgeRunnable.run();
        edgeToEdgeImpl.applyTo(getWindow());
        // FLAG_KEEP_SCREEN_ON
        getWindow().addFlags(128);
        Window window = getWindow();
        View decorView2 = getWindow().getDecorView();

        ViewWindowSupport windowSupport = new ViewWindowSupport(decorView2);



        int sdkVersion = Build.VERSION.SDK_INT;
        // API 35, 30 and 26 pick their own controllers. Below 26 the Api30 class is used with flag
        // 0.
        InsetsControllerCompat insets = sdkVersion >= 35 ?
                new InsetsControllerApi35(window, windowSupport, (byte) 1) :
                sdkVersion >= 30 ? new InsetsControllerApi30(window, windowSupport, (byte) 1) :
                        sdkVersion >= 26 ? new InsetsControllerApi26(window, windowSupport, (byte) 0) :
                                new InsetsControllerApi30(window, windowSupport, (byte) 0);
        // Bars stay hidden; a swipe shows them only transiently.
        insets.hideSystemBars();
        insets.showTransientBarsBySwipe();
        Application application = getApplication();
        // getClass throws on a null application before the cast.
        application.getClass();
        KioskViewModel.Factory factory = new KioskViewModel.Factory(
                ((KioskApp) application).getContainer());
        ComposableLambda content = new ComposableLambda(
                -142753266,
                true,
                new KioskContentLambda(factory, (byte) 16));
        ViewGroup.LayoutParams defaultLayoutParams = ComposeViewDefaults.layoutParams;
        // An existing ComposeView as the first content child is reused, and the method returns
        // early without touching owners.
        View childAt2 = ((ViewGroup) getWindow().getDecorView().findViewById(
                android.R.id.content)).getChildAt(0);
        ComposeView composeView = childAt2 instanceof ComposeView ? (ComposeView) childAt2 : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        ComposeView composeView2 = new ComposeView(this);
        composeView2.setParentCompositionContext(null);
        composeView2.setContent(content);
        View decorView3 = getWindow().getDecorView();
        // Register this activity as the view-tree lifecycle, view model store and saved state owners.
        if (ViewTreeLifecycleOwner.get(decorView3) == null) {
            // Owner tags are set only when missing, so existing owners are kept. They are in place
            // before setContentView attaches the new view.
            decorView3.setTag(2131231282, this);
        }
        if (ViewTreeViewModelStoreOwner.a(decorView3) == null) {
            decorView3.setTag(2131231286, this);
        }
        if (ViewTreeSavedStateRegistryOwner.c(decorView3) == null) {
            decorView3.setTag(2131231285, this);
        }
        setContentView(composeView2, ComposeViewDefaults.layoutParams);

    }

    public static CoroutineSingletons kioskContent(KioskViewModel.Factory factory, Composer composer, int changed) {
        // Public entry point for the private content lambda body.
        return onCreate$lambda$0(factory, composer, changed);
    }

    private static final CoroutineSingletons onCreate$lambda$0(KioskViewModel.Factory factory, Composer composer, int changed) {
        ViewModelProviderFactory providerFactory = factory;
        // Composition is skipped only when the low two bits equal 2. For example, changed 2 gives
        // false, while 0, 1 and 3 give true.
        boolean shouldCompose = (changed & 3) != 2;
        int changedBit = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(changedBit, shouldCompose)) {
            int factoryStable = KioskViewModel.Factory.$stable;
            ViewModelStoreOwner localViewModelStoreOwner =
                    (ViewModelStoreOwner) composerImpl.consume(LocalViewModelStoreOwner.a);
            if (localViewModelStoreOwner == null) {
                // Without an owner this returns null instead of CoroutineSingletons.a.
                CoroutineLogger.error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
                return null;
            }
            boolean hasDefaults = localViewModelStoreOwner instanceof HasDefaultViewModelProviderFactory;
            CreationExtras creationExtras;
            if (hasDefaults) {
                creationExtras = ((HasDefaultViewModelProviderFactory) localViewModelStoreOwner).getDefaultViewModelCreationExtras();
            } else {
                creationExtras = EmptyCreationExtras.INSTANCE;
            }
            KClass kClass = Reflection.getOrCreateKotlinClass(KioskViewModel.class);
            // A null factory falls back to the owner's default factory, or to NewInstanceFactory
            // when the owner has none.
            if (factory == null) {
                if (hasDefaults) {
                    providerFactory = ((HasDefaultViewModelProviderFactory) localViewModelStoreOwner).getDefaultViewModelProviderFactory();
                } else {
                    providerFactory = NewInstanceFactory.a;
                }
            }
            // getClass throws if either value is null.
            providerFactory.getClass();
            creationExtras.getClass();
            ViewModelStore store = localViewModelStoreOwner.getViewModelStore();

            ViewModelProvider viewModelProvider = new ViewModelProvider(store, providerFactory, creationExtras);




            // The key is the fixed prefix plus the qualified class name, for example
            // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.quarolio.kiosk.ui.state.KioskViewModel".
            // It stays the same on every recomposition, so the store returns the same view model.
            String qualifiedName = kClass.getQualifiedName();
            if (qualifiedName == null) {
                CoroutineLogger.fail("Local and anonymous classes can not be ViewModels");
                return null;
            }
            KioskNavKt.KioskNav(
                    (KioskViewModel) viewModelProvider.get(kClass,
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName)),
                    composerImpl, KioskViewModel.$stable);
        } else {
            // Skipping keeps the output of the previous composition.
            composerImpl.skipToGroupEnd();
        }
        return CoroutineSingletons.a;
    }
}
