// Stand-in for the image library's controller builder: b() starts it, a(request) names the image, c() builds the
// controller that SimpleDraweeView shows.
package com.facebook.drawee.a.a.a_2;

import android.net.Uri;

public final class a {
   public Uri request;

   public static a b() {
      return new a();
   }

   public a a(Uri request) {
      this.request = request;
      return this;
   }

   public a a(boolean value) {
      return this;
   }

   public a a(a oldController) {
      return this;
   }

   public a c() {
      return this;
   }
}
