/*
 * Wraps a row layout made of a LinearLayout root and one required text view. inflate builds the
 * row and bind checks it. bind throws NullPointerException with the resource name when serverName
 * is absent.
 */
package ai.fire.guy.databinding;

import ai.fire.guy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView serverName;

  private ItemServerBinding(@NonNull LinearLayout rootView, @NonNull TextView serverName) {
    this.rootView = rootView;
    this.serverName = serverName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the row itself; a parent, when given, only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    // With attachToParent true the parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.serverName;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new ItemServerBinding((LinearLayout) rootView, serverName);
    }
    // With a single lookup, id can only hold R.id.serverName at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
