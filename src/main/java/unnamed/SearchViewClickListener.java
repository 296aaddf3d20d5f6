/*
 * A click listener holding a SearchView and an action code. Each click calls one of three static
 * SearchView methods, chosen by whether the code is 0, 1 or anything else.
 */
package unnamed;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {

   public final SearchView searchView;
   public final int action;

   public SearchViewClickListener(SearchView searchView, int action) {
      this.searchView = searchView;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      // Any code other than 0 or 1 falls to the default branch. Every branch receives the clicked
      // view.
      switch(action) {
         case 0:
            SearchView.j(searchView, view);
            break;
         case 1:
            SearchView.f(searchView, view);
            break;
         default:
            SearchView.a(searchView, view);
      }
   }

}
