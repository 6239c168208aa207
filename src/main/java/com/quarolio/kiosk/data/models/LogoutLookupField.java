package com.quarolio.kiosk.data.models;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.KSerializer;

import unnamed.au1;
import unnamed.es1;
import unnamed.fg;
import unnamed.gk1;
import unnamed.mh0;
import unnamed.qt0;
import unnamed.rt0;
import unnamed.tt0;
import unnamed.xm;
import unnamed.y6;

/** The field a sign-out lookup matches a visit on. */
public enum LogoutLookupField {
  NAME,
  EMAIL,
  PHONE,
  COMPANY,
  CODE;

  private static final rt0 $ENTRIES = xm.v(values());
  public static final Companion Companion = new Companion(null);
  private static final es1 $cachedSerializer$delegate;

  static {
    // The serializer is built once, on first use.
    gk1 factory = new gk1((byte) 19);
    $cachedSerializer$delegate = y6.H(au1.PUBLICATION, factory);
  }

  private static final KSerializer buildSerializer() {
    LogoutLookupField[] fields = values();
    // Names are matched to constants by position, so this array must follow the declaration order
    // above. A null entry falls back to the constant's own name.
    String[] serialNames = {"name", "email", "phone", "company", "code"};
    // All entries are null, so the annotation loop below adds nothing for any constant.
    Annotation[][] annotations = {null, null, null, null, null};
    qt0 descriptor = new qt0("com.quarolio.kiosk.data.models.LogoutLookupField", fields.length);
    int index = 0;
    for (LogoutLookupField field : fields) {
      int next = index + 1;
      // Each constant is registered under its lower-case serial name.
      String serialName = (String) fg.W(serialNames, index);
      if (serialName == null) {
        serialName = field.name();
      }
      descriptor.k(serialName, false);
      Annotation[] fieldAnnotations = (Annotation[]) fg.W(annotations, index);
      if (fieldAnnotations != null) {
        for (Annotation annotation : fieldAnnotations) {
          int elementIndex = descriptor.d;
          List[] elementAnnotations = descriptor.f;
          List list = elementAnnotations[elementIndex];
          if (list == null) {
            list = new ArrayList<>(1);
            elementAnnotations[descriptor.d] = list;
          }
          list.add(annotation);
        }
      }
      index = next;
    }
    tt0 serializer = new tt0("com.quarolio.kiosk.data.models.LogoutLookupField", fields);
    serializer.b = descriptor;
    return serializer;
  }

  /**
   * Builds a new serializer on every call. Companion.serializer() returns the one shared instance
   * instead.
   */
  public static KSerializer createSerializer() {
    return buildSerializer();
  }

  public static rt0 getEntries() {
    return $ENTRIES;
  }

  public static final class Companion {
    public Companion(mh0 marker) {
      this();
    }

    private final KSerializer get$cachedSerializer() {
      return (KSerializer) LogoutLookupField.$cachedSerializer$delegate.getValue();
    }

    /**
     * Every call returns the same instance from the static delegate.
     */
    public final KSerializer serializer() {
      return get$cachedSerializer();
    }

    private Companion() {}
  }
}
