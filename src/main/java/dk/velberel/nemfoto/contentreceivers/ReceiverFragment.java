/*
 * Abstract base for screens that pick receivers. It inflates a shared layout with a loading
 * spinner and text, and adds a search menu whose query filters whatever adapter a subclass assigns
 * to recycleAdapter. The remaining fields are left for subclasses to fill, since this class itself
 * only reads recycleAdapter and the two loading views. Navigation is hidden through the activity
 * callback whenever the screen is created or resumed, and shown again in onStop, so it is visible
 * whenever this screen is stopped.
 */
package dk.velberel.nemfoto.contentreceivers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.views.CustomTabLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.TreeSet;

public abstract class ReceiverFragment extends BaseFragment {

    /**
     * Inflate main view
     */
    public View mainView;

    /**
     * Screen recyclerview
     */
    public IndexFastScrollRecyclerView recyclerView;

    /**
     * Adapter to connect recycleview to items
     */
    public ReceiverItemRecycleAdapter recycleAdapter;

    /**
     * Search view on top menu bar
     */
    public SearchView searchView;

    /**
     * Progress text view in the middle of the screen
     */
    public TextView loadingProgressText;

    /**
     * Loader icon in the middle of the screen
     */
    public ProgressBar loadingProgressBar;

    /**
     * A TreeSet keeps the names sorted and drops duplicates.
     */
    public TreeSet<String> categoryNameSet;

    public TreeSet<String> subcategoryNameSet;

    public LinearLayout previevMediaContainer;

    public CustomTabLayout tlListFilterLayout;

    /**
     * Number of static tabs
     */
    public static final int TAB_COUNT_FIXED = 2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation is hidden from creation onward; onStop makes it visible again and onResume
        // hides it once more.
        setNavigationVisibility(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs each time the menu is built, so searchView is replaced with the action view of the
        // new menu item.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null && searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }

            // Submitting and typing filter the same way, so results update on every keystroke.
            // Returning false leaves the SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The adapter may not be set yet while data loads, and text typed then is not
                    // filtered.
                    if (recycleAdapter != null) {
                        recycleAdapter.getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (recycleAdapter != null) {
                        recycleAdapter.getFilter().filter(newText);
                    }
                    return false;
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to its
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_receiver_picker, container, false);
        loadingProgressBar = mainView.findViewById(R.id.progressbar_receiver_load);
        loadingProgressText = mainView.findViewById(R.id.textview_receiver_load);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        setNavigationVisibility(true);
    }

    /**
     * Change display visibility of navigation
     *
     * @param visibility true = visible : false = hidden
     */
    public void setNavigationVisibility(boolean visibility) {
        // Delegates to the hosting activity through the activityCallback field inherited from
        // BaseFragment.
        activityCallback.setNavigationVisibility(visibility);
    }

    /**
     * @param text    text to show inside the progress text
     * @param display display the text or not
     */
    public void setProgressVisibility(String text, boolean display) {
        // Needs onCreateView to have run first so both views exist. The text is set even when
        // hiding, so the next show reuses it unless it is replaced.
        loadingProgressText.setText(text);
        loadingProgressBar.setVisibility(display ? View.VISIBLE : View.GONE);
        loadingProgressText.setVisibility(display ? View.VISIBLE : View.GONE);
    }
}
