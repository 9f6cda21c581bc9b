/*
 * Wraps the select_location layout in typed view fields. Both inflate overloads build the view
 * tree and pass its root to bind. bind looks up five child views by id and builds the holder only
 * if all of them are found; otherwise it throws with the name of the first missing id. Callers
 * that already have an inflated tree can call bind directly, and getRoot returns the outer
 * LinearLayout.
 */
package ai.fire.guy.databinding;

import ai.fire.guy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SelectLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final MaterialCardView btnBackCard;

  @NonNull
  public final TextInputEditText edSearch;

  @NonNull
  public final TextInputLayout edtSearch;

  @NonNull
  public final RecyclerView serversList;

  private SelectLocationBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull MaterialCardView btnBackCard, @NonNull TextInputEditText edSearch,
      @NonNull TextInputLayout edtSearch, @NonNull RecyclerView serversList) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBackCard = btnBackCard;
    this.edSearch = edSearch;
    this.edtSearch = edtSearch;
    this.serversList = serversList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the layout root rather than the
    // parent; attaching is then done by hand. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.select_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLocationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the error path with id still holding the id that was not
    // found, so reaching the return means all five views exist.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBackCard;
      MaterialCardView btnBackCard = ViewBindings.findChildViewById(rootView, id);
      if (btnBackCard == null) {
        break missingId;
      }

      id = R.id.edSearch;
      TextInputEditText edSearch = ViewBindings.findChildViewById(rootView, id);
      if (edSearch == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      TextInputLayout edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.serversList;
      RecyclerView serversList = ViewBindings.findChildViewById(rootView, id);
      if (serversList == null) {
        break missingId;
      }

      // The cast needs the bound view to be a LinearLayout, or a ClassCastException is thrown.
      return new SelectLocationBinding((LinearLayout) rootView, btnBack, btnBackCard, edSearch,
          edtSearch, serversList);
    }
    // Turns the numeric id into its full resource name so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
