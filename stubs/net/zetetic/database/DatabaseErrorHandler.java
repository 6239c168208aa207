// Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built
// for Android only and can't load on this JVM. Only the type the app's calls name.
package net.zetetic.database;

public interface DatabaseErrorHandler {
}
