/*
 * Binds the views of a login layout: two input layouts, the two edit texts they hold, a button, a
 * logo image and two text views. inflate creates the tree and passes it to bind. bind throws a
 * NullPointerException naming the first required id it cannot find. loginCard is the only view
 * whose absence is tolerated, so it is the only field that may be null.
 */
package ai.fire.guy.databinding;

import ai.fire.guy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final TextInputEditText edPassword;

  @NonNull
  public final TextInputEditText edUsername;

  @NonNull
  public final TextInputLayout edtPassword;

  @NonNull
  public final TextInputLayout edtUsername;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Optional: bind stores null here when no loginCard id is found, so callers must check it before
   * use.
   */
  @Nullable
  public final MaterialCardView loginCard;

  @NonNull
  public final TextView txtLogo;

  @NonNull
  public final TextView txtStatus;

  private LoginActivityBinding(@NonNull View rootView, @NonNull MaterialButton btnLogin,
      @NonNull TextInputEditText edPassword, @NonNull TextInputEditText edUsername,
      @NonNull TextInputLayout edtPassword, @NonNull TextInputLayout edtUsername,
      @NonNull ImageView imgLogo, @Nullable MaterialCardView loginCard, @NonNull TextView txtLogo,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.edPassword = edPassword;
    this.edUsername = edUsername;
    this.edtPassword = edtPassword;
    this.edtUsername = edtUsername;
    this.imgLogo = imgLogo;
    this.loginCard = loginCard;
    this.txtLogo = txtLogo;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that root is the inflated view itself; a given parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing required view throws when the root already
    // sits in the parent.
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives each failed required lookup a single exit; after a break, id names
    // the view that was not found.
    missingId: {
      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.edPassword;
      TextInputEditText edPassword = ViewBindings.findChildViewById(rootView, id);
      if (edPassword == null) {
        break missingId;
      }

      id = R.id.edUsername;
      TextInputEditText edUsername = ViewBindings.findChildViewById(rootView, id);
      if (edUsername == null) {
        break missingId;
      }

      // The input layouts edtPassword and edtUsername are looked up under their own ids, separate
      // from the edit texts edPassword and edUsername, so both must be present.
      id = R.id.edtPassword;
      TextInputLayout edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edtUsername;
      TextInputLayout edtUsername = ViewBindings.findChildViewById(rootView, id);
      if (edtUsername == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // No null check follows, which is what makes loginCard optional while every other lookup
      // here is required.
      id = R.id.loginCard;
      MaterialCardView loginCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtLogo;
      TextView txtLogo = ViewBindings.findChildViewById(rootView, id);
      if (txtLogo == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Reached only when all eight required lookups returned a view; loginCard may still be null.
      return new LoginActivityBinding(rootView, btnLogin, edPassword, edUsername, edtPassword,
          edtUsername, imgLogo, loginCard, txtLogo, txtStatus);
    }
    // Worked example: if edPassword is found but edUsername is not, id holds R.id.edUsername, and
    // the message ends with its resource name in the form package:id/edUsername.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
