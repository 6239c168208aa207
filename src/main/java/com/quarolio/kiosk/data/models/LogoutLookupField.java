/*
 * Lists the five fields a sign-out lookup may match on and gives them a kotlinx.serialization enum
 * serializer that writes each constant under a lower-case name. The static initializer wraps
 * createSerializer in a lazy holder. buildSerializer therefore runs only on the first
 * Companion.serializer call, and later calls reuse its result. In PUBLICATION mode, concurrent
 * first callers may each build a serializer, but only one value is kept.
 */
package com.quarolio.kiosk.data.models;

import java.lang.annotation.Annotation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.EnumSerializer;

/** The field a sign-out lookup matches a visit on. */
public enum LogoutLookupField {
  NAME,
  EMAIL,
  PHONE,
  COMPANY,
  CODE;

  private static final EnumEntries<LogoutLookupField> $ENTRIES = EnumEntriesKt.enumEntries(values());
  public static final Companion Companion = new Companion(null);
  private static final Lazy<KSerializer> $cachedSerializer$delegate;

  static {
    // The serializer is built once, on first use.
    Function0<KSerializer> factory = LogoutLookupField::createSerializer;
    $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, factory);
  }

  private static final KSerializer buildSerializer() {
    LogoutLookupField[] fields = values();
    // Serial names pair with values() by position, so reordering the constants or this array
    // changes the wire form; for example, index 1 gives EMAIL the name "email".
    String[] serialNames = {"name", "email", "phone", "company", "code"};
    Annotation[][] annotations = {null, null, null, null, null};
    EnumDescriptor descriptor = new EnumDescriptor("com.quarolio.kiosk.data.models.LogoutLookupField", fields.length);
    int index = 0;
    for (LogoutLookupField field : fields) {
      int next = index + 1;
      // Each constant is registered under its lower-case serial name.
      String serialName = (String) ArraysKt.getOrNull(serialNames, index);
      // A constant beyond the array's length falls back to its declared Java name.
      if (serialName == null) {
        serialName = field.name();
      }
      descriptor.addElement(serialName, false);
      // Every entry of the annotations array is null, so no annotations are pushed onto the
      // descriptor.
      Annotation[] fieldAnnotations = (Annotation[]) ArraysKt.getOrNull(annotations, index);
      if (fieldAnnotations != null) {
        for (Annotation annotation : fieldAnnotations) {
          descriptor.pushAnnotation(annotation);
        }
      }
      index = next;
    }
    return new EnumSerializer("com.quarolio.kiosk.data.models.LogoutLookupField", fields, descriptor);
  }

  public static KSerializer createSerializer() {
    return buildSerializer();
  }

  public static EnumEntries<LogoutLookupField> getEntries() {
    return $ENTRIES;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private final KSerializer get$cachedSerializer() {
      return (KSerializer) LogoutLookupField.$cachedSerializer$delegate.getValue();
    }

    public final KSerializer serializer() {
      return get$cachedSerializer();
    }

    private Companion() {}
  }
}
