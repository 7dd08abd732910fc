/*
 * Shows the paginated activity feed in a list inside a nested scroll view. The first page loads
 * through getPopulatedAdapter, and later pages load when the scroll reaches the bottom. While the
 * fragment is resumed, a Handler polls every 30 seconds for stories newer than the newest one
 * known, buffers them in updatedStories and reveals a button that inserts them at the top. Every
 * fetched list passes through sanitizeStoryList, which drops entity types without a JSON class.
 * Otto comment and delete events update matching rows in place, and a document download waits for
 * storage permission before a progress dialog is shown.
 */
package br.welvora.app.feed;

import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.util.AttachmentUtils;
import br.welvora.app.util.FileUtils;
import br.welvora.app.widget.welvora.SCZeroDataView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import io.solmetia.core.data.DocumentJson;
import io.solmetia.core.data.IFeedEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_feed)
public class FeedFragment extends SCListFragment implements IFeed {

    /**
     * Page size shared by the first-page, next-page and update requests.
     */
    protected static final int PER_PAGE = 10;
    private static final int REQUEST_CODE_DOCUMENT = 3;

    protected FeedRecyclerAdapter feedRecyclerAdapter;
    /**
     * Next page to request. getPopulatedAdapter resets it to 1 and normally advances it to 2, and
     * each page appended by addPageToList advances it again.
     */
    int currentPage = 1;
    @Bean FileUtils fileUtils;

    @ViewById(R.id.parentScroll)
    NestedScrollView parentScroll;
    @ViewById(io.solmetia.core.R.id.content)
    RelativeLayout relativeLayout;
    @ViewById(R.id.root)
    LinearLayout root;

    LinearLayout shortcuts;
    protected Button addUpdatesButton;

    /**
     * These exist only between onResume and onPause; onPause removes the pending callback and
     * nulls both.
     */
    private Handler updateHandler;
    private Runnable updateRunnable;

    private static final long UPDATE_TIME = 30 * 1000; //30s

    /**
     * Stories fetched by polling but not yet shown; each polled batch is appended at the end, and
     * the buffer is replaced when the user taps the updates button.
     */
    protected List<FeedStoryJson> updatedStories = new ArrayList<>();

    /**
     * Kept across the permission request so that onRequestPermissionsResult can resume the same
     * download.
     */
    private DocumentJson downloadDocument;

    @AfterViews
    protected void setupRecyclerView(){
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.solmetia_white_smoke));
        recyclerView.setClipToPadding(false);
        // Nested scrolling is off so the outer NestedScrollView does the scrolling, and the
        // infinite-scroll listener depends on that.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @AfterViews
    protected void setInfiniteScroll() {
        parentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom counts as reached when scrollY equals content height minus viewport
                // height; e.g. content of 3000 px in a 1200 px view triggers at scrollY 1800.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    loadNext();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible resets paging to the first page only while no list has been loaded.
        if (isVisibleToUser && feedRecyclerAdapter == null) {
            currentPage = 1;
        }
    }

    @Background
    protected void loadNext() {
        // Runs off the UI thread and requests page currentPage with no lower time bound and now as
        // the upper bound. A non-null result is handed to the UI thread, and any failure shows a
        // message only while a context exists.
        try {
            List<FeedStoryJson> items = getServiceCatalog().getFeedService().getFeed(null, (new Date()).getTime(), currentPage, PER_PAGE, FeedEntityType.typesForRequest());
            if (items != null) addPageToList(items);
        } catch (Exception e) {
            if (getContext() != null)
                showMessage(getContext().getResources().getString(R.string.error_downloading_document));
        }
    }

    @UiThread
    protected void addPageToList(List<FeedStoryJson> newItems) {
        // The increment happens before updateListOnUi, so the page passed is at least 2 and the
        // items are appended there.
        currentPage++;
        sanitizeStoryList(newItems);
        updateListOnUi(newItems, currentPage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (updateHandler != null) {
            // Removing the pending callback stops a queued check, and nulling both fields lets
            // setupUpdateHandler build fresh ones on the next resume.
            updateHandler.removeCallbacks(updateRunnable);
            updateHandler = null;
        }
        updateRunnable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is created before polling starts so that handleUpdatedStories has a view to
        // reveal.
        createAddUpdateView();
        setupUpdateHandler();
    }

    @UiThread
    protected void setupUpdateHandler(){
        // This runs on the UI thread, so new Handler() binds to the main looper and the runnable
        // fires there. A Handler is created only while the fragment is attached.
        if (updateHandler == null) {
            if (isAdded()) {
                updateHandler = new Handler();
            }
        }

        if (updateRunnable == null) {
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    checkHasUpdates();
                }
            };
        }

        if (updateHandler != null) {
            // Each call schedules one check 30 seconds later, and checkHasUpdates calls back here
            // when it finishes, which makes the poll repeat.
            updateHandler.postDelayed(updateRunnable, UPDATE_TIME);
        }
    }

    protected void createAddUpdateView(){
        // The button is built once per fragment instance and reused on later resumes.
        if (addUpdatesButton == null) {
            addUpdatesButton = new Button(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getContext().getResources().getDimensionPixelOffset(R.dimen.feed_update_button_height));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.feed_update_button_padding);
            params.bottomMargin = getContent().getResources().getDimensionPixelOffset(R.dimen.feed_update_button_padding);

            addUpdatesButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            addUpdatesButton.setText(R.string.new_items);
            addUpdatesButton.setAllCaps(false);
            addUpdatesButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.feed_update_button));

            addUpdatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addUpdatedStoriesToFeed();
                }
            });

            // Starts hidden; handleUpdatedStories reveals it when polling finds new stories.
            addUpdatesButton.setVisibility(View.GONE);
            relativeLayout.addView(addUpdatesButton, params);
        }

    }

    @Background
    protected void checkHasUpdates(){
        // The fetch is skipped when the fragment is hidden or the first page has not yet built the
        // adapter, but the next check is still scheduled below.
        if (isVisible() && feedRecyclerAdapter != null) {
            long since = (new Date()).getTime();
            // Lower bound: the adapter's latest date when nothing is pending, otherwise the
            // createdAt of the first pending story. When neither exists, the bound is the current
            // time.
            if (updatedStories.isEmpty()) {
                if (feedRecyclerAdapter.checkLatestDate() != null) {
                    since = feedRecyclerAdapter.checkLatestDate().getTime();
                }
            } else {
                since = updatedStories.get(0).createdAt.getTime().getTime();
            }
            List<FeedStoryJson> newItems = new ArrayList<>();
            try {
                // Requests only page 1, at most PER_PAGE stories, from one millisecond after since
                // up to now; e.g. since 1000 becomes 1001.
                newItems = getServiceCatalog().getFeedService().getFeed(since + 1, (new Date()).getTime(), 1, PER_PAGE, FeedEntityType.typesForRequest());
            } catch (RestClientException e){
                // Server and client errors are ignored; the check is retried on the next update
            }
            // newItems is null only if getFeed returned null, and sanitizeStoryList and the size
            // check both accept that.
            sanitizeStoryList(newItems);
            if (newItems != null && newItems.size() > 0) {
                updatedStories.addAll(newItems);
                handleUpdatedStories();
            }
        }
        // Rescheduling happens whether or not a fetch ran, as long as the fragment is attached.
        if (isAdded()) {
            setupUpdateHandler();
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void handleUpdatedStories() {
        if (addUpdatesButton != null) {
            // The button fades in from transparent while sliding down from above its final
            // position over 300 ms.
            addUpdatesButton.setAlpha(0);
            addUpdatesButton.setVisibility(View.VISIBLE);
            addUpdatesButton.setTranslationY(-getContext().getResources().getDimensionPixelSize(R.dimen.feed_button_animation_translate));
            addUpdatesButton.animate().alpha(1f).translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void addUpdatedStoriesToFeed(){
        // Pending stories go to the top of the list. A fresh buffer follows, so the next poll
        // measures from the adapter's latest date again.
        feedRecyclerAdapter.addAll(0, updatedStories);
        updatedStories = new ArrayList<>();
        if (addUpdatesButton != null) addUpdatesButton.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }

    protected void sanitizeStoryList(List<FeedStoryJson> items) {
        // Remove unsupported Feed Types
        if (items != null) {
            Iterator<FeedStoryJson> iterator = items.iterator();
            while(iterator.hasNext()) {
                // Filters in place through the iterator, so callers must pass a mutable list.
                // Entries whose type has no entity class are removed.
                if (iterator.next().getEntityType().getEntityClass() == null)
                    iterator.remove();
            }
        }
    }

    @Override
    public void onDownloadClick(DocumentJson doc) {
        downloadDocument = doc;
        // When this returns false, the download is left to onRequestPermissionsResult.
        if(askForStoragePermissions(REQUEST_CODE_DOCUMENT)) {
            downloadDocument();
        }
    }

    @Override
    public void onApproveEvent(String eventId) {
        approveEventOnBackground(eventId);
    }

    @Override
    public void onRejectEvent(String eventId) {
        rejectEventOnBackground(eventId);
    }

    @Background
    protected void approveEventOnBackground(String eventId) {
        // The outcome of the request is not reported back to the list.
        getServiceCatalog().getEventService().approveEvent(eventId);
    }

    @Background
    protected void rejectEventOnBackground(String eventId) {
        // Rejecting an event is done by deleting it.
        getServiceCatalog().getEventService().deleteEvent(eventId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; on denial, downloadDocument stays set and
        // nothing happens.
        if(requestCode == REQUEST_CODE_DOCUMENT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadDocument();
        }
    }

    private void downloadDocument() {
        if(downloadDocument != null) {
            // Back presses and outside touches cannot close the dialog; only the callbacks below
            // or its negative button do.
            final MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                    .theme(Theme.LIGHT)
                    .title(R.string.downloading_document)
                    .content(R.string.please_wait)
                    .autoDismiss(true)
                    .cancelable(false)
                    .negativeText(R.string.cancel_download)
                    .progress(true, 0)
                    .show();

            AttachmentUtils.INSTANCE.downloadDocument(downloadDocument, new Function1<File, Unit>() {
                @Override
                public Unit invoke(File file) {
                    progressDialog.dismiss();
                    // On success the file is opened using the document's filename extension and
                    // the fragment's context.
                    AttachmentUtils.INSTANCE.openAttachment(file, downloadDocument.getFilenameExt(), context);
                    return Unit.INSTANCE;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    // ActivityNotFoundException means no app can open the file type, so the user
                    // gets a specific toast; any other failure goes to unableToDownload.
                    if (throwable instanceof ActivityNotFoundException) {
                        // Unable to open file type
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.unable_to_open_file_type, Toast.LENGTH_LONG).show();
                    } else {
                        unableToDownload(progressDialog);
                    }
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @UiThread
    protected void unableToDownload(final MaterialDialog progressDialog) {
        // Dispatched to the UI thread, so the failure callback can call it from any thread.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (getContext() != null && getContext().getResources() != null) {
            Toast.makeText(getContext(),
                    getContext().getResources().getText(R.string.error_downloading_document),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData() {
        return SCZeroDataView.Data.ALERT;
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter() {
        // Loads the first page: paging resets to 1, the items are copied and filtered, and
        // currentPage advances to 2. A thrown error leaves items as the empty list, so paging
        // still advances; only a null response leaves it at 1 with an empty adapter.
        currentPage = 1;
        List<FeedStoryJson> items = new ArrayList<>();
        try {
            // setLoading is dispatched to the UI thread, where it shows the refresh indicator
            // during the fetch.
            setLoading(true);
            items = getServiceCatalog().getFeedService().getFeed(null, (new Date()).getTime(), currentPage, PER_PAGE, FeedEntityType.typesForRequest());
        } catch (Exception e){
            Crashlytics.logException(e);
            if (getContext() != null && getContext().getResources() != null) {
                showMessage(getContext().getResources().getString(R.string.error_fetching_feed));
            }
        }

        // The items are copied into a new ArrayList so that in-place filtering does not depend on
        // the list type the service returned.
        List<FeedStoryJson> filteredItems = new ArrayList<>();
        if (items != null) {
            for (FeedStoryJson item : items) {
                filteredItems.add(item);
            }
            sanitizeStoryList(filteredItems);
            currentPage++;
            feedRecyclerAdapter = new FeedRecyclerAdapter(getContext(), this, getUserContext(), filteredItems);
        } else {
            feedRecyclerAdapter = new FeedRecyclerAdapter(getContext(), this, getUserContext(), new ArrayList<FeedStoryJson>());
        }
        return feedRecyclerAdapter;
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        // Rows have no click listener; the fragment passes itself to the adapter as IFeed and
        // receives downloads and event actions through it.
        return null;
    }

    @UiThread
    protected void setLoading(boolean loading){
        if (swipeRefreshContainer != null) {
            swipeRefreshContainer.setRefreshing(loading);
        }
    }

    @UiThread
    protected void updateListOnUi(List<FeedStoryJson> items, int page) {
        hideProgress();
        // Page 1 is skipped here because getPopulatedAdapter already placed it in the adapter;
        // later pages are appended item by item.
        if (page > 1 && items != null) {
            for (FeedStoryJson item : items) {
                feedRecyclerAdapter.add(item);
            }
        }
    }

    @Subscribe
    public void onCommentAdded(FeedCommentEvent event) {
        // Events for entities that are not in the list are ignored.
        FeedStoryJson story = findStoryWithId(event.entityId);
        if (story == null) {
            return;
        }

        // Only commentable entities keep a count; the row at the story's current index is redrawn.
        if (story.getEntity() instanceof IFeedEntity.ICommentableFeedEntity) {
            ((IFeedEntity.ICommentableFeedEntity) story.getEntity()).addToCommentCount();
            int pos = feedRecyclerAdapter.getItems().indexOf(story);
            feedRecyclerAdapter.notifyItemChanged(pos);
        }
    }

    @Subscribe
    public void onEntityDeleted(FeedDeleteEvent event) {
        FeedStoryJson story = findStoryWithId(event.entityId);
        if (story == null) {
            return;
        }

        // indexOf finds the same object that findStoryWithId returned, so that row is removed from
        // the adapter's list and animated out.
        int pos = feedRecyclerAdapter.getItems().indexOf(story);
        feedRecyclerAdapter.getItems().remove(pos);
        feedRecyclerAdapter.notifyItemRemoved(pos);
    }

    private FeedStoryJson findStoryWithId(String entityId) {
        // Expects feedRecyclerAdapter to exist. Returns the first story whose entity main id
        // equals entityId, or null when nothing matches or the adapter holds no list.
        if (feedRecyclerAdapter.getItems() == null) {
            return null;
        }
        for (FeedStoryJson story : feedRecyclerAdapter.getItems()) {
            if (((IFeedEntity) story.getEntity()).getMainEntityId().equals(entityId)) {
                return story;
            }
        }

        return null;
    }

    /**
     * Carries the id of an entity that received a comment; onCommentAdded increments its count.
     */
    public static class FeedCommentEvent {
        public String entityId;

        public FeedCommentEvent(String entityId){
            this.entityId =  entityId;
        }
    }

    /**
     * Carries the id of a deleted entity; onEntityDeleted removes its row.
     */
    public static class FeedDeleteEvent {
        public String entityId;

        public FeedDeleteEvent(String entityId){
            this.entityId = entityId;
        }
    }
}
