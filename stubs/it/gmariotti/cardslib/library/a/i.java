// Stand-in for the cards library's card header: its title A and the inner layout that a(View) fills.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
   public String A;
   public final int innerLayout;

   public i(Context context, int innerLayout) {
      this.innerLayout = innerLayout;
   }

   public void a(View view) {
   }
}
