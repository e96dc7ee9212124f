// Stand-in for the image library's view: shows its controller's image, a resource at once, an http(s) image
// fetched and decoded off the main thread; a failure is logged.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2.a;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
   private a controller;

   public SimpleDraweeView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public a getController() {
      return controller;
   }

   public void setController(a controller) {
      this.controller = controller;
      if ("res".equals(controller.request.getScheme())) {
         setImageResource(Integer.parseInt(controller.request.getLastPathSegment()));
         return;
      }
      String url = controller.request.toString();
      new Thread(() -> {
         try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            post(() -> {
               if (this.controller == controller) {
                  setImageBitmap(bitmap);
               }
            });
         } catch (Exception e) {
            Log.e("SimpleDraweeView", "cannot load " + url, e);
         }
      }).start();
   }
}
