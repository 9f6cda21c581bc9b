/*
 * Holds typed references to the views of one inflated layout, so callers use fields instead of
 * repeated id lookups. inflate builds the view tree and hands its root to bind. bind looks up each
 * id under that root and throws a NullPointerException naming the first required id it cannot
 * find. Otherwise bind passes every reference to the private constructor, and the fields never
 * change afterwards. The nine fields marked nullable may hold null when their id is absent, so
 * they must be checked before use; the other twenty-four are always non-null.
 */
package ai.fire.guy.databinding;

import ai.fire.guy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView accountStatusCard;

  @NonNull
  public final ImageView btnConnect;

  @NonNull
  public final MaterialButton btnConnectAction;

  @NonNull
  public final MaterialCardView btnConnectCard;

  /**
   * Optional: bind stores null here instead of failing when the id is not found, and the same
   * holds for every field annotated nullable in this class.
   */
  @Nullable
  public final ImageView btnMenu;

  @Nullable
  public final MaterialCardView btnMenuCard;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final MaterialCardView btnSettingsCard;

  @Nullable
  public final LinearLayout buttonRow;

  @NonNull
  public final ConstraintLayout connectionContainer;

  @NonNull
  public final View connectionRing;

  @NonNull
  public final View connectionRingOuter;

  @NonNull
  public final LinearLayout connectionStatus;

  @Nullable
  public final MaterialCardView daysRemainingBadge;

  @NonNull
  public final ImageView fab;

  @NonNull
  public final MaterialCardView fabCard;

  @NonNull
  public final ImageView imgCountryFlag;

  @Nullable
  public final ImageView imgLogo;

  @NonNull
  public final MaterialCardView lServerSelection;

  @NonNull
  public final LinearLayout selectLocation;

  @NonNull
  public final MaterialCardView statsCard;

  @Nullable
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView tvExpired;

  @Nullable
  public final TextView txtAppName;

  @Nullable
  public final TextView txtDaysRemaining;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtLocation;

  @Nullable
  public final TextView txtLogo;

  @NonNull
  public final TextView txtServer;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtUsername;

  @NonNull
  public final TextView valrxTotal;

  @NonNull
  public final TextView valtxTotal;

  /**
   * Private, so instances come only from bind, directly or through inflate; the arguments arrive
   * in the order bind passes them and are stored without any further null check.
   */
  private ActivityBinding(@NonNull View rootView, @NonNull MaterialCardView accountStatusCard,
      @NonNull ImageView btnConnect, @NonNull MaterialButton btnConnectAction,
      @NonNull MaterialCardView btnConnectCard, @Nullable ImageView btnMenu,
      @Nullable MaterialCardView btnMenuCard, @NonNull ImageView btnSettings,
      @NonNull MaterialCardView btnSettingsCard, @Nullable LinearLayout buttonRow,
      @NonNull ConstraintLayout connectionContainer, @NonNull View connectionRing,
      @NonNull View connectionRingOuter, @NonNull LinearLayout connectionStatus,
      @Nullable MaterialCardView daysRemainingBadge, @NonNull ImageView fab,
      @NonNull MaterialCardView fabCard, @NonNull ImageView imgCountryFlag,
      @Nullable ImageView imgLogo, @NonNull MaterialCardView lServerSelection,
      @NonNull LinearLayout selectLocation, @NonNull MaterialCardView statsCard,
      @Nullable ConstraintLayout topBar, @NonNull TextView tvExpired, @Nullable TextView txtAppName,
      @Nullable TextView txtDaysRemaining, @NonNull TextView txtDuration,
      @NonNull TextView txtLocation, @Nullable TextView txtLogo, @NonNull TextView txtServer,
      @NonNull TextView txtStatus, @NonNull TextView txtUsername, @NonNull TextView valrxTotal,
      @NonNull TextView valtxTotal) {
    this.rootView = rootView;
    this.accountStatusCard = accountStatusCard;
    this.btnConnect = btnConnect;
    this.btnConnectAction = btnConnectAction;
    this.btnConnectCard = btnConnectCard;
    this.btnMenu = btnMenu;
    this.btnMenuCard = btnMenuCard;
    this.btnSettings = btnSettings;
    this.btnSettingsCard = btnSettingsCard;
    this.buttonRow = buttonRow;
    this.connectionContainer = connectionContainer;
    this.connectionRing = connectionRing;
    this.connectionRingOuter = connectionRingOuter;
    this.connectionStatus = connectionStatus;
    this.daysRemainingBadge = daysRemainingBadge;
    this.fab = fab;
    this.fabCard = fabCard;
    this.imgCountryFlag = imgCountryFlag;
    this.imgLogo = imgLogo;
    this.lServerSelection = lServerSelection;
    this.selectLocation = selectLocation;
    this.statsCard = statsCard;
    this.topBar = topBar;
    this.tvExpired = tvExpired;
    this.txtAppName = txtAppName;
    this.txtDaysRemaining = txtDaysRemaining;
    this.txtDuration = txtDuration;
    this.txtLocation = txtLocation;
    this.txtLogo = txtLogo;
    this.txtServer = txtServer;
    this.txtStatus = txtStatus;
    this.txtUsername = txtUsername;
    this.valrxTotal = valrxTotal;
    this.valtxTotal = valtxTotal;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view that was passed to bind, which is the whole layout rather than any of the
    // child fields.
    return rootView;
  }

  @NonNull
  public static ActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout_ attributes get no
    // LayoutParams from a container until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater: a given parent only supplies layout parameters for the
    // root, and attaching is done explicitly below, so root stays the inflated view and not the
    // parent.
    View root = inflater.inflate(R.layout.activity, parent, false);
    // Precondition: attachToParent true needs a non-null parent, because addView is called on it
    // directly and a null parent raises NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown when
    // the root is already inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed required lookup jump with break straight to the error
    // path below; reaching the return inside means every required view was found.
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id that was just
      // not found.
      id = R.id.accountStatusCard;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when none carries the id; a view of another class under this id fails the implicit cast
      // with ClassCastException.
      MaterialCardView accountStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (accountStatusCard == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      ImageView btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnConnectAction;
      MaterialButton btnConnectAction = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectAction == null) {
        break missingId;
      }

      id = R.id.btnConnectCard;
      MaterialCardView btnConnectCard = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectCard == null) {
        break missingId;
      }

      // No null check follows for btnMenu or btnMenuCard: both are optional, and a null result is
      // passed through to the constructor.
      id = R.id.btnMenu;
      ImageView btnMenu = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnMenuCard;
      MaterialCardView btnMenuCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnSettings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnSettingsCard;
      MaterialCardView btnSettingsCard = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsCard == null) {
        break missingId;
      }

      // buttonRow is optional as well; the order of lookups does not change which views are found,
      // only which missing required id gets reported first.
      id = R.id.buttonRow;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.connectionContainer;
      ConstraintLayout connectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectionContainer == null) {
        break missingId;
      }

      id = R.id.connectionRing;
      View connectionRing = ViewBindings.findChildViewById(rootView, id);
      if (connectionRing == null) {
        break missingId;
      }

      id = R.id.connectionRingOuter;
      View connectionRingOuter = ViewBindings.findChildViewById(rootView, id);
      if (connectionRingOuter == null) {
        break missingId;
      }

      id = R.id.connectionStatus;
      LinearLayout connectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus == null) {
        break missingId;
      }

      // daysRemainingBadge is optional, so its absence does not stop the binding.
      id = R.id.daysRemainingBadge;
      MaterialCardView daysRemainingBadge = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fab;
      ImageView fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabCard;
      MaterialCardView fabCard = ViewBindings.findChildViewById(rootView, id);
      if (fabCard == null) {
        break missingId;
      }

      id = R.id.imgCountryFlag;
      ImageView imgCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgCountryFlag == null) {
        break missingId;
      }

      // imgLogo, and later topBar, txtAppName, txtDaysRemaining and txtLogo, complete the set of
      // optional views whose absence is tolerated.
      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lServerSelection;
      MaterialCardView lServerSelection = ViewBindings.findChildViewById(rootView, id);
      if (lServerSelection == null) {
        break missingId;
      }

      id = R.id.selectLocation;
      LinearLayout selectLocation = ViewBindings.findChildViewById(rootView, id);
      if (selectLocation == null) {
        break missingId;
      }

      id = R.id.statsCard;
      MaterialCardView statsCard = ViewBindings.findChildViewById(rootView, id);
      if (statsCard == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvExpired;
      TextView tvExpired = ViewBindings.findChildViewById(rootView, id);
      if (tvExpired == null) {
        break missingId;
      }

      id = R.id.txtAppName;
      TextView txtAppName = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtDaysRemaining;
      TextView txtDaysRemaining = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtDuration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtLocation;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txtLogo;
      TextView txtLogo = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txtServer;
      TextView txtServer = ViewBindings.findChildViewById(rootView, id);
      if (txtServer == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      TextView txtUsername = ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      id = R.id.valrxTotal;
      TextView valrxTotal = ViewBindings.findChildViewById(rootView, id);
      if (valrxTotal == null) {
        break missingId;
      }

      id = R.id.valtxTotal;
      TextView valtxTotal = ViewBindings.findChildViewById(rootView, id);
      if (valtxTotal == null) {
        break missingId;
      }

      // Reached only when all twenty-four required lookups returned a view; the nine optional
      // arguments may still be null.
      return new ActivityBinding(rootView, accountStatusCard, btnConnect, btnConnectAction,
          btnConnectCard, btnMenu, btnMenuCard, btnSettings, btnSettingsCard, buttonRow,
          connectionContainer, connectionRing, connectionRingOuter, connectionStatus,
          daysRemainingBadge, fab, fabCard, imgCountryFlag, imgLogo, lServerSelection,
          selectLocation, statsCard, topBar, tvExpired, txtAppName, txtDaysRemaining, txtDuration,
          txtLocation, txtLogo, txtServer, txtStatus, txtUsername, valrxTotal, valtxTotal);
    }
    // Worked example: if statsCard is the first required view not found, id equals its id here,
    // getResourceName gives a name of the form package:id/statsCard, and that name ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned, and the views found before the failure are dropped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
