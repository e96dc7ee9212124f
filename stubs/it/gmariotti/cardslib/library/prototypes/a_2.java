// Stand-in for the cards library's card with a list: w() builds the header a(), runs b() and takes the rows from c();
// CardViewNative shows them, each row inflated from d() and filled by a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
   public i header;
   public List<c_2> rows;
   private boolean setting;

   public a_2(Context context) {
      super(context);
   }

   public void w() {
      header = a();
      b();
      rows = c();
   }

   protected abstract i a();

   protected abstract void b();

   protected abstract List<c_2> c();

   public abstract View a(c_2 row, View convertView);

   public abstract int d();

   // A setting of the library's that no caller here explains: kept, with no behaviour of its own.
   protected void a(boolean value) {
      setting = value;
   }

   public interface c_2 {
   }

   public interface d_2 {
      void a(c_2 row);
   }

   public static class a_3 implements c_2 {
      public d_2 listener;

      public a_3(b_2 parentCard) {
      }

      public void a(d_2 listener) {
         this.listener = listener;
      }
   }
}
