package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.Connection;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Calls into connection classes that are referenced by name only.
 */
public class ReflectionUtil {

    private ReflectionUtil() {
    }

    /** connection.getConnectionAttributes() of a UsbConnection. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> invokeUsbConnection_getConnectionAttributes(Connection connection) throws IOException {
        try {
            return (Map<String, String>) connection.getClass().getMethod("getConnectionAttributes").invoke(connection);
        } catch (InvocationTargetException e) {
            throw new IOException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
