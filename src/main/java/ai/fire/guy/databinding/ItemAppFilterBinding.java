/*
 * Binds the four child views of a single app-filter row whose root is a card view. inflate creates
 * the row and passes it to bind. bind requires every id to be present and throws a
 * NullPointerException naming the first missing one. Every field is therefore non-null once an
 * instance exists.
 */
package ai.fire.guy.databinding;

import ai.fire.guy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class ItemAppFilterBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CheckBox appCheckbox;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView packageName;

  private ItemAppFilterBinding(@NonNull MaterialCardView rootView, @NonNull CheckBox appCheckbox,
      @NonNull ImageView appIcon, @NonNull TextView appName, @NonNull TextView packageName) {
    this.rootView = rootView;
    this.appCheckbox = appCheckbox;
    this.appIcon = appIcon;
    this.appName = appName;
    this.packageName = packageName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters; attaching happens below so that root
    // remains the inflated row.
    View root = inflater.inflate(R.layout.item_app_filter, parent, false);
    // attachToParent true with a null parent fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each break leaves id set to the lookup that failed; lookups run in the order appCheckbox,
    // appIcon, appName, packageName.
    missingId: {
      id = R.id.appCheckbox;
      CheckBox appCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (appCheckbox == null) {
        break missingId;
      }

      id = R.id.appIcon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.packageName;
      TextView packageName = ViewBindings.findChildViewById(rootView, id);
      if (packageName == null) {
        break missingId;
      }

      // The cast requires the root of the row itself to be a MaterialCardView; any other root
      // class fails here with ClassCastException, even after all four children were found.
      return new ItemAppFilterBinding((MaterialCardView) rootView, appCheckbox, appIcon, appName,
          packageName);
    }
    // For example, if appIcon was found but appName was not, id holds R.id.appName and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
