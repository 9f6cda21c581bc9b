/*
 * Binds the five required child views of a location row and keeps the root as a plain View, so no
 * cast limits which root class the layout uses. inflate creates the row and hands it to bind. bind
 * checks each child id in turn and throws a NullPointerException with the name of the first one
 * missing. If no id is missing, bind builds an instance whose fields are all non-null.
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

import com.google.android.material.card.MaterialCardView;

public final class LocationLayoutBinding implements ViewBinding {
  /**
   * A plain View because bind stores the root it receives without casting.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView flagCard;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView imgStar;

  @NonNull
  public final TextView txtCountry;

  @NonNull
  public final TextView txtLocation;

  private LocationLayoutBinding(@NonNull View rootView, @NonNull MaterialCardView flagCard,
      @NonNull ImageView imgIcon, @NonNull ImageView imgStar, @NonNull TextView txtCountry,
      @NonNull TextView txtLocation) {
    this.rootView = rootView;
    this.flagCard = flagCard;
    this.imgIcon = imgIcon;
    this.imgStar = imgStar;
    this.txtCountry = txtCountry;
    this.txtLocation = txtLocation;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a parent, when given, only supplies layout parameters for the
    // root.
    View root = inflater.inflate(R.layout.location_layout, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order flagCard, imgIcon, imgStar, txtCountry, txtLocation, so if both
    // imgStar and txtCountry are missing, the message names imgStar.
    missingId: {
      id = R.id.flagCard;
      MaterialCardView flagCard = ViewBindings.findChildViewById(rootView, id);
      if (flagCard == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.imgStar;
      ImageView imgStar = ViewBindings.findChildViewById(rootView, id);
      if (imgStar == null) {
        break missingId;
      }

      id = R.id.txtCountry;
      TextView txtCountry = ViewBindings.findChildViewById(rootView, id);
      if (txtCountry == null) {
        break missingId;
      }

      id = R.id.txtLocation;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded, so no argument is null.
      return new LocationLayoutBinding(rootView, flagCard, imgIcon, imgStar, txtCountry,
          txtLocation);
    }
    // id still holds the failed lookup's id because each break happens right after its assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
