/*
 * Holds typed references to the views of the activity_app_filter layout: a LinearLayout root with
 * a RecyclerView, a search field, a back button and back card, a title, and a radio group of three
 * filter-mode buttons. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks up every required child by id and builds the binding only when all are present, otherwise
 * it throws naming the missing id.
 */
package ai.fire.guy.databinding;

import ai.fire.guy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityAppFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView appsRecyclerView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final MaterialCardView btnBackCard;

  @NonNull
  public final TextInputEditText edSearch;

  @NonNull
  public final RadioButton rbDisabled;

  @NonNull
  public final RadioButton rbExclude;

  @NonNull
  public final RadioButton rbInclude;

  @NonNull
  public final RadioGroup rgFilterMode;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so instances come only from bind, which has already checked every view for null.
   */
  private ActivityAppFilterBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView appsRecyclerView, @NonNull ImageView btnBack,
      @NonNull MaterialCardView btnBackCard, @NonNull TextInputEditText edSearch,
      @NonNull RadioButton rbDisabled, @NonNull RadioButton rbExclude,
      @NonNull RadioButton rbInclude, @NonNull RadioGroup rgFilterMode,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.appsRecyclerView = appsRecyclerView;
    this.btnBack = btnBack;
    this.btnBackCard = btnBackCard;
    this.edSearch = edSearch;
    this.rbDisabled = rbDisabled;
    this.rbExclude = rbExclude;
    this.rbInclude = rbInclude;
    this.rgFilterMode = rgFilterMode;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against a container and the
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so bind receives the
    // layout's own root rather than the parent; passing attachToParent as true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_app_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppFilterBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so when a lookup fails and breaks out it
    // still names the missing view.
    int id;
    // Each null result leaves the labeled block early; reaching the return means all nine children
    // were found.
    missingId: {
      id = R.id.appsRecyclerView;
      RecyclerView appsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (appsRecyclerView == null) {
        break missingId;
      }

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

      id = R.id.rbDisabled;
      RadioButton rbDisabled = ViewBindings.findChildViewById(rootView, id);
      if (rbDisabled == null) {
        break missingId;
      }

      id = R.id.rbExclude;
      RadioButton rbExclude = ViewBindings.findChildViewById(rootView, id);
      if (rbExclude == null) {
        break missingId;
      }

      id = R.id.rbInclude;
      RadioButton rbInclude = ViewBindings.findChildViewById(rootView, id);
      if (rbInclude == null) {
        break missingId;
      }

      id = R.id.rgFilterMode;
      RadioGroup rgFilterMode = ViewBindings.findChildViewById(rootView, id);
      if (rgFilterMode == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAppFilterBinding((LinearLayout) rootView, appsRecyclerView, btnBack,
          btnBackCard, edSearch, rbDisabled, rbExclude, rbInclude, rgFilterMode, txtTitle);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message says
    // which view is absent instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
