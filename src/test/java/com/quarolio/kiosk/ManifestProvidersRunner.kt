package com.quarolio.kiosk

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as a host that, as Android does, starts the manifest's content providers (here
 * androidx.startup's, which initialises WorkManager) before the application's onCreate; Robolectric
 * has the switch but leaves it off and offers no setting for it. The WorkManager and startup
 * singletons are dropped before and after each test, so the next one starts as a fresh process would.
 */
class ManifestProvidersRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        val install = environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
        install.invoke(environment, true)
        dropSingletons(bootstrappedMethod)
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod)
        } finally {
            // The environment is shared by every test of this sandbox; the others keep Robolectric's way.
            install.invoke(environment, false)
        }
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        super.afterTest(method, bootstrappedMethod)
        dropSingletons(bootstrappedMethod)
    }

    // Whatever an earlier test of this sandbox left, this one starts without them, and leaves none.
    private fun dropSingletons(bootstrappedMethod: Method) {
        val loader = bootstrappedMethod.declaringClass.classLoader
        val singletons = mapOf(
            "androidx.work.impl.WorkManagerImpl" to listOf("sDelegatedInstance", "sDefaultInstance"),
            "androidx.startup.AppInitializer" to listOf("sInstance"),
        )
        fun field(className: String, name: String) =
            Class.forName(className, false, loader).getDeclaredField(name).apply { isAccessible = true }
        for ((className, fields) in singletons) for (name in fields) field(className, name).set(null, null)
        // WorkManager's one network callback for the process: the constraint listeners of the
        // instances it served, and the capabilities it last heard of.
        val shared = "androidx.work.impl.constraints.SharedNetworkCallback"
        (field(shared, "requests").get(null) as MutableMap<*, *>).clear()
        field(shared, "cachedCapabilities").set(null, null)
        field(shared, "capabilitiesInitialized").setBoolean(null, false)
    }
}
