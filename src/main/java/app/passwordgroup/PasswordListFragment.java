/*
 * Shows the password entries of one group in an animated list, switching to an empty-state card
 * with its own add button when the group has none, with a banner ad below. The injected
 * WalletBinder loads a group's entries asynchronously and hands them back through onItemsLoaded,
 * while an EntryListener registered in onCreate keeps the adapter in step with later changes,
 * deletions and saves. The adapter lives from onCreate to onDestroy, but the view fields exist
 * only between onCreateView and onDestroyView, so updates check listView first. setPasswordService
 * must be called before onCreate, which dereferences the service.
 */
package app.passwordgroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.activity.EditAccountActivity;
import com.milera.walletspasswordfreeversion.app.BaseFragment;
import com.milera.walletspasswordfreeversion.app.SettingChangeListener;
import app.ui.list.PasswordListAdapter;
import model.password.Password;
import model.password.SettingKey;
import com.milera.walletspasswordfreeversion.service.EntryListener;
import com.milera.walletspasswordfreeversion.service.ItemsCallback;
import com.milera.walletspasswordfreeversion.service.WalletBinder;
import com.milera.walletspasswordfreeversion.util.animation.SpringInterpolator;

import id.sadensstudio.listview.JazzyListView;
import id.sadensstudio.listview.TransitionEffect;
import id.sadensstudio.listview.TransitionEffects;

import java.util.List;

public class PasswordListFragment extends BaseFragment implements ItemsCallback, SettingChangeListener {
    FrameLayout adContainer;
    private AdView adView;
    private Button addButton;
    private FloatingActionButton addFab;
    private String groupName;
    private JazzyListView listView;
    private CardView noPasswordCard;
    private LinearLayout noPasswordLayout;
    private PasswordListAdapter passwordAdapter;
    private WalletBinder passwordService;
    /**
     * Applies each service event to the adapter, then refreshes the empty state. Only saves are
     * filtered by the current group; changes and deletions go to the adapter whatever their group.
     */
    private final EntryListener serviceListener = new EntryListener() {
        @Override
        public void onEntryChanged(Password password) {
            passwordAdapter.updateItem(password);
            updateEmptyState();
        }

        @Override
        public void onEntryDeleted(int id) {
            passwordAdapter.removeItem(id);
            updateEmptyState();
        }

        @Override
        public void onEntrySaved(Password password) {
            // A new entry belongs on screen only if it was saved into the group being shown;
            // entries saved into other groups are ignored.
            if (password.getGroupName().equals(groupName)) {
                passwordAdapter.addItem(password);
                updateEmptyState();
            }
        }
    };
    /**
     * Shared by both add buttons for their press animation.
     */
    SpringInterpolator interpolator = new SpringInterpolator(0.2D, 30D);

    /**
     * Anchored adaptive banners are sized in density-independent pixels, so the pixel width is
     * divided by density: 1080 px at density 3.0 gives a width of 360.
     */
    private AdSize createAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int adWidth = (int) (displayMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * The effect index is stored as a string setting that defaults to "0"; a value that is not a
     * decimal integer makes Integer.valueOf throw NumberFormatException.
     */
    private TransitionEffect createTransitionEffect() {
        return TransitionEffects.forIndex(Integer.valueOf(getBaseActivity().getSetting(SettingKey.JAZZY_EFFECT, "0")));
    }

    /**
     * Exactly one of the two states is visible: the empty card with its add button, or the list
     * with the floating add button. Without a view it does nothing; onCreateView shows the state.
     */
    private void updateEmptyState() {
        if (listView == null) {
            return;
        }
        if (passwordAdapter.getCount() == 0) {
            addButton.setVisibility(View.VISIBLE);
            noPasswordCard.setVisibility(View.VISIBLE);
            noPasswordLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            addFab.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
            noPasswordCard.setVisibility(View.GONE);
            noPasswordLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            addFab.setVisibility(View.VISIBLE);
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Detaching the listener stops service events from reaching the adapter once the fragment is
     * destroyed; the null check makes a second call do nothing.
     */
    private void unregisterService() {
        if (passwordService != null) {
            passwordService.removeEntryListener(serviceListener);
            passwordService = null;
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setPasswordService(WalletBinder walletBinder) {
        passwordService = walletBinder;
    }

    /**
     * Switching groups starts an asynchronous load for the new name, and the list keeps its old
     * items until onItemsLoaded arrives. The service must already be set, since it is dereferenced
     * here.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
        this.passwordService.loadEntries(this, groupName);
    }

    @Override
    public void onSettingChanged(SettingKey settingKey) {
        // Only the jazzy effect setting is handled, and only while a view exists; a view created
        // later reads the setting itself in onCreateView.
        if (listView != null && settingKey == SettingKey.JAZZY_EFFECT) {
            listView.setTransitionEffect(createTransitionEffect());
        }

    }

    @Override
    public void onItemsLoaded(String groupName, List<Password> itemList) {
        // Results for any group other than the current one are dropped, so a slow load for a group
        // that has since been switched away from cannot overwrite the list.
        if (this.groupName.equals(groupName)) {
            passwordAdapter.setGroupName(this.groupName);
            passwordAdapter.setItems(itemList, passwordService);
            updateEmptyState();
            if (listView != null) {
                // Scrolls back to the top so a freshly loaded group starts at its first entry.
                listView.setSelection(0);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordAdapter = new PasswordListAdapter(getActivity());
        // Both listeners registered here are removed again in onDestroy.
        getBaseActivity().getWalletApp().addSettingListener(SettingKey.JAZZY_EFFECT, this);
        passwordService.addEntryListener(serviceListener);
        // Restores the group shown last, falling back to the localized default group name, and
        // starts loading its entries at once.
        setGroupName(getBaseActivity().getSetting(SettingKey.LAST_SHOW_PASSWORDGROUP_NAME, getString(R.string.default_group_name)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter from onCreate is attached to every newly inflated list, so loaded items
        // survive the view being recreated.
        View root = inflater.inflate(R.layout.fragment_password_list, container, false);
        listView = root.findViewById(R.id.main_list_view);
        listView.setAdapter(passwordAdapter);
        listView.setTransitionEffect(createTransitionEffect());
        noPasswordCard = root.findViewById(R.id.card_no_password_view);
        noPasswordLayout = root.findViewById(R.id.linearLayout_no_password_view);
        addButton = root.findViewById(R.id.btn_add_new);
        addFab = root.findViewById(R.id.floating_add_new);
        // The completion callback is empty; the ad below is requested without waiting for
        // initialization to finish.
        MobileAds.initialize(getBaseActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainer = root.findViewById(R.id.ad_view_container);
        adView = new AdView(getBaseActivity());
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(adView);
        loadAd();

        // Each add button opens the editor with the current group name, read at click time, under
        // the "password_group" extra, then plays the press animation with the spring interpolator.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(getActivity(), EditAccountActivity.class);
                addIntent.putExtra("password_group", groupName);
                getBaseActivity().startActivity(addIntent);
                Animation myAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.button_dash);
                myAnim.setInterpolator(interpolator);
                addButton.startAnimation(myAnim);
            }
        });
        // Same action as the empty-state button, animating the floating button instead.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(getActivity(), EditAccountActivity.class);
                addIntent.putExtra("password_group", groupName);
                getBaseActivity().startActivity(addIntent);
                Animation myAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.button_dash);
                myAnim.setInterpolator(interpolator);
                addFab.startAnimation(myAnim);
            }
        });

        // Without a service the list state is forced without consulting the adapter; otherwise the
        // adapter's count decides which state shows.
        if (passwordService == null) {
            noPasswordCard.setVisibility(View.GONE);
            noPasswordLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            addFab.setVisibility(View.VISIBLE);
        } else {
            updateEmptyState();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service listener is removed here rather than in onDestroyView because the adapter it
        // updates lives until the fragment is destroyed.
        unregisterService();
        getBaseActivity().getWalletApp().removeSettingListener(SettingKey.JAZZY_EFFECT, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad view goes with the view it was added to; the next onCreateView builds a new one.
        adView.destroy();
        // Clearing the view references makes updateEmptyState and onSettingChanged return early
        // until onCreateView runs again.
        listView = null;
        noPasswordCard = null;
        noPasswordLayout = null;
        addButton = null;
        addFab = null;
    }
}
