/*
 * Shows one day's lobby authorizations in a list and lets the user move between days, pick a date,
 * pull to refresh, scan a QR code or open an entry for editing. Changing the day goes through
 * updateAuths, which stores currentDay, redraws the date header, shows the progress bar and calls
 * loadAuths. loadAuths fetches that day's schedule off the main thread and hands it to
 * updateAuthsInUi, which sorts it, fills the adapter and picks which of list, progress bar or
 * empty view is visible. Edits made in the detail screen come back through onEditAuth and patch
 * the adapter without a reload.
 */
package br.welvora.app.lobby;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.lobby.editauth.EditLobbyAuthActivity_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DateUtils;
import br.welvora.app.util.ScanQRCodeDialogFragment;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.AppConstants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jetbrains.annotations.NotNull;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_lobby_management)
public class LobbyManagementFragment extends SCFragment {
	
	@Bean
	RestCatalog      serviceCatalog;

    /**
     * Created only in setupRecyclerView, so it is null until the view exists; filter and
     * onEditAuth check for that.
     */
    LobbyRecyclerViewAdapter recyclerViewAdapter;
	/**
	 * Parent that shows details beside the list in landscape. It is set from getParentFragment
	 * once the view exists, which replaces any value given earlier through setLobbyFragment.
	 */
	private LobbyFragment lobbyFragment;

	/**
	 * Day whose schedule is shown. It starts at the moment of creation and changes only through
	 * updateAuths. loadAuths reads it when it runs, so a reload fetches whatever day this field
	 * holds at that time.
	 */
	Date currentDay = new Date();

	@ViewById(R.id.day_text)
	TextView dayText;

	@ViewById(R.id.weekday_text)
	TextView weekDayText;

	@ViewById(R.id.month_year_text)
	TextView monthYearText;

	@ViewById(android.R.id.list)
	RecyclerView recyclerView;

	@ViewById(android.R.id.progress)
	ProgressBar progressView;

	@ViewById(R.id.swipe_container)
	SwipeRefreshLayout swipeRefreshContainer;

	@ViewById(android.R.id.empty)
	SCZeroDataView zeroDataView;

	@ViewById(R.id.scan_qrcode)
	Button scanQRCode;

	/**
	 * Read once in setupRecyclerView, so setZeroDataButtonClick has to be called before the view
	 * is set up for the empty view's button to react.
	 */
	private View.OnClickListener zeroDataClickListener;
	/**
	 * Must be set through setOnSwipeToRefresh before the user can pull to refresh, because
	 * onRefresh calls it without a null check.
	 */
	private AuthRefreshListener onSwipeToRefresh;

    @AfterViews
    protected void setupLobbyFragment() {
        this.lobbyFragment = (LobbyFragment) getParentFragment();
    }

	@AfterViews
	protected void setupSwipeToRefresh() {
		// Set up progress indicator
		swipeRefreshContainer.setColorSchemeResources(R.color.solmetia_avocado, R.color.solmetia_orange, R.color.solmetia_burgundy);

		// A pull reloads this fragment's day and also notifies the registered refresh listener.
		swipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadAuths();
				onSwipeToRefresh.onAuthRefresh();
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Top of the first laid-out row: 0 for an empty list, negative once the list has
				// scrolled up. Pull-to-refresh stays enabled only at 0 or above. For example, a
				// first row at -40 px disables it, so an upward drag in the middle of the list
				// scrolls instead of refreshing.
				int topRowVerticalPosition =
						(recyclerView == null || recyclerView.getChildCount() == 0)
								? 0
								: recyclerView.getChildAt(0).getTop();
				swipeRefreshContainer.setEnabled(topRowVerticalPosition >= 0);
			}
		});
	}

	@AfterViews
	protected void setupCurrentDayText() {

		DateFormatter dateFormatter = new DateFormatter(getContext());
		dayText.setText(dateFormatter.getDayOfMonth(currentDay));
		// Checked in this order: today gets the lowercase label. Past days become yesterday or
		// their weekday name, and later days become tomorrow or their weekday name, all
		// upper-cased.
		if(DateUtils.isToday(currentDay)) {
			weekDayText.setText(getString(R.string.today).toLowerCase());
		}
		else if(DateUtils.isBeforeToday(currentDay)) {
			if(DateUtils.isYesterday(currentDay)) {
				weekDayText.setText(getString(R.string.yesterday).toUpperCase());
			} else {
				weekDayText.setText(dateFormatter.getWeekDay(currentDay).toUpperCase());
			}
		}
		else {
			if(DateUtils.isTomorrow(currentDay)) {
				weekDayText.setText(getString(R.string.tomorrow).toUpperCase());
			} else {
				weekDayText.setText(dateFormatter.getWeekDay(currentDay).toUpperCase());
			}
		}
        monthYearText.setText((new DateFormatter(getContext())).getMonthYear(currentDay));
	}

	@AfterViews
	protected void setupRecyclerView() {
		recyclerViewAdapter = new LobbyRecyclerViewAdapter(getActivity(), getUserContext().getTimeZone());
		recyclerViewAdapter
				.setOnItemClickListener(new LobbyRecyclerViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position, LobbyAuthJson authJson) {

						// In landscape the parent shows the details next to the list. In portrait
						// a separate edit screen is opened, with fromScan false.
						final int orientation = getResources().getConfiguration().orientation;
						if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
							lobbyFragment.showAuthDetails(authJson);
						} else {
							goToAuthDetail(false, authJson);
						}
					}
				});

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(recyclerViewAdapter);
		zeroDataView.setActionButtonListener(zeroDataClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start, so coming back from the edit screen or another app refetches the
		// shown day.
		loadAuths();
	}

	@Click(R.id.next_day)
	protected void nextDayClicked() {
		// updateAuths both moves the header and reloads the list for the new day;
		// previousDayClicked goes the same way backwards.
		updateAuths(DateUtils.addOneDay(currentDay));
	}

	@Click(R.id.previous_day)
	protected void previousDayClicked() {
		updateAuths(DateUtils.subtractOneDay(currentDay));
	}

	@Click(R.id.scan_qrcode)
	protected void scanQRCode() {
		ScanQRCodeDialogFragment f = new ScanQRCodeDialogFragment();	
		f.setOnCodeDetected(new ScanQRCodeDialogFragment.OnCodeScanned() {
			@Override
			public void scanned(@NotNull String qrCode) {
				// The swipe spinner doubles as the loading indicator during the lookup;
				// getAuthById turns it off in its finally block.
				setLoadingIndicator(true);
				getAuthById(qrCode);
			}
		});
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm != null) {
		    f.show(fm, "scan");
		}
	}
	
	@Background
	protected void getAuthById(String qrCode) {
		
		try {
			// The scanned text is used unchanged as the lookup id. A null result opens nothing and
			// shows no message; only the spinner is cleared.
			LobbyAuthJson lobbyAuth = serviceCatalog.getLobbyService().getLobbyById(qrCode);
			if (lobbyAuth != null) {
				goToAuthDetail(true, lobbyAuth);
			}
		} catch (HttpServerErrorException | HttpClientErrorException e) {
			// 404 means no pass with that code. Any other HTTP status gets the generic problem
			// message. Other client errors get the generic problem message too.
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				displayScanError(getString(R.string.guest_pass_not_found));
			} else {
				displayScanError(getString(R.string.guest_pass_problem));
			}
		} catch (RestClientException e) {
			displayScanError(getString(R.string.guest_pass_problem));
		} finally {
			// Runs on every path, including success, a null result and an exception, so the
			// spinner does not stay on after a lookup.
			setLoadingIndicator(false);
		}

	}
	
	@UiThread
	protected void displayScanError(String message) {
		// Uses the fragment's context field rather than a view, so it does not depend on the view
		// hierarchy. loadAuths reuses it for load failures.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	protected void goToAuthDetail(boolean fromScan, LobbyAuthJson authJson) {

		// UPDATE_LOBBY_AUTH_REQUEST is handled by onEditAuth
		EditLobbyAuthActivity_
				.intent(this)
				.extra("EXTRA_LOBBY_AUTH", authJson)
				.extra("EXTRA_SHOW_DETAILS", true)
				.extra("EXTRA_DISPLAY_REGISTER_ACTIONS", true)
				.extra("EXTRA_FROM_SCAN", fromScan)
				.startForResult(LobbyFragment.UPDATE_LOBBY_AUTH_REQUEST);
	}

	@UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	protected void updateAuths(Date newDay) {
		// Order matters: the day is stored before the header is redrawn and before loadAuths reads
		// it. The list and empty view stay hidden behind the progress bar until updateAuthsInUi
		// picks the final view.
		this.currentDay = newDay;
		setupCurrentDayText();
		recyclerView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		zeroDataView.setVisibility(View.GONE);
		loadAuths();
	}

	@Background
	protected void loadAuths() {
		try {
			// The day is formatted by DateFormatter for the REST call, taken from currentDay at
			// the moment this runs.
			List<LobbyAuthJson> auths = serviceCatalog.getLobbyService().getSchedule((new DateFormatter(getContext())).getDateStringForRest(currentDay));
			// On an HTTP or network error the failure is logged, the list is emptied and a message is shown.
			updateAuthsInUi(auths);
		} catch (RestClientException hsce) {
			getRemoteLogger().logException(hsce);
			// An empty list makes updateViewsForItems show the zero-data view instead of leaving
			// the progress bar up.
			updateAuthsInUi(new ArrayList<LobbyAuthJson>());
			displayScanError("Erro...");
		}
	}

	@Click({R.id.month_year_text, R.id.weekday_text, R.id.day_text})
	protected void showDatePicker() {

		Calendar cal = DateUtils.getCalendar();
		// Calendar months are zero-based, which is what DatePickerDialog expects, so the fields
		// pass through unchanged; March is 2 both here and in onDateSet.
		cal.setTime(currentDay);

		DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		mDatePicker.show();
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear arrives zero-based from the dialog, in the same form the dialog received
			// it.
			Date selectedDate = DateUtils.dateFromComponents(year, monthOfYear, dayOfMonth);
			updateAuths(selectedDate);
		}
	};

	protected void showErrorMessage() { }

	public void filter(String text) {
        // The adapter exists only after the view is set up; a filter requested before that is
        // dropped.
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.filter(text);
        }
    }

    @UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void updateAuthsInUi(List<LobbyAuthJson> auths) {
		// The pull spinner is stopped first, so it also ends when the result is null.
		swipeRefreshContainer.setRefreshing(false);
        if (auths != null) {
            // Sorts the list in place by LobbyAuthJson's natural order before it reaches the
            // adapter.
            Collections.sort(auths);
            recyclerViewAdapter.setItems(auths);
            updateViewsForItems();
        } else {
            // A null list does not touch the adapter or the visibility of the views.
            Toast.makeText(getActivity(), "Erro...", Toast.LENGTH_LONG).show();
            getRemoteLogger().log("Lobby auths list is null.");
        }
    }

    private void updateViewsForItems() {
        // Exactly one of the empty view, the list and the progress bar ends up visible.
        if (recyclerViewAdapter.isEmpty()) {
        	zeroDataView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			zeroDataView.setVisibility(View.GONE);
        }
    }

	public void onNewAuth() {
		// Reloads the day already shown, resetting the views to the loading state first.
		updateAuths(currentDay);
	}

	@OnActivityResult(LobbyFragment.UPDATE_LOBBY_AUTH_REQUEST)
	void onEditAuth(int resultCode, @OnActivityResult.Extra("EDITED_LOBBY_AUTH") LobbyAuthJson editedAuth,
			@OnActivityResult.Extra("EXECUTED_ACTION") int executedAction) {

		// Any other result code, such as a cancelled edit, leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			if(recyclerViewAdapter != null) {
				// Action 2 removes the authorization, action 1 updates it
				if(executedAction == AppConstants.DELETE_ACTION) {
					recyclerViewAdapter.remove(editedAuth);
					// Removal can empty the list, so only this branch recomputes visibility. Any
					// other action value changes nothing.
					updateViewsForItems();
				} else if(executedAction == AppConstants.EDIT_ACTION) {
					recyclerViewAdapter.update(editedAuth);
				}
			}
		}
	}

	@SuppressWarnings("ResourceType")
	@UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	protected void setLoadingIndicator(final boolean active) {
		// Shares the pull-to-refresh spinner with swipe reloads, so a lookup and a pull show the
		// same indicator.
		swipeRefreshContainer.setRefreshing(active);
	}

	public void setZeroDataButtonClick(View.OnClickListener listener) {
		this.zeroDataClickListener = listener;
	}

    public void setOnSwipeToRefresh(AuthRefreshListener authRefreshListener) {
        this.onSwipeToRefresh = authRefreshListener;
    }

	public void setLobbyFragment(LobbyFragment lobbyFragment) {
		this.lobbyFragment = lobbyFragment;
	}
}
