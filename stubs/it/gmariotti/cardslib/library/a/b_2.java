// Stand-in for the cards library's card (cardslib is not served under the names the code calls): keeps its Context.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
   protected Context v;

   public b_2(Context context) {
      v = context;
   }
}
