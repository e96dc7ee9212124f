package com.wellaren.forum.account;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric runs on the host JVM, which has none of the Android native libraries that SoLoader sets up. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
   @Implementation
   protected static void init(Context context, int flags) {
   }
}
