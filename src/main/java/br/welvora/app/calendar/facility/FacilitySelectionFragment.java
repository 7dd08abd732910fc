/*
 * Lists the current condo's facilities and opens time-slot selection for the one tapped. When the
 * views are bound, setupFacilityList attaches an empty adapter and starts loadFacilities on a
 * background thread. The result comes back through updateFacilitiesInUi on the UI thread, which
 * sorts the list by name, gives it to the adapter and swaps the progress bar for the list. An HTTP
 * status error is logged and passed on as a null list, which shows a toast and leaves the progress
 * bar visible.
 */
package br.welvora.app.calendar.facility;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.timeslot.TimeSlotSelectionActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.util.recyclerview.DividerItemDecoration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpStatusCodeException;

@EFragment(R.layout.fragment_facility_selection)
public class FacilitySelectionFragment extends SCFragment
{
	@Bean
	RestCatalog serviceCatalog;
	
	@ViewById (android.R.id.progress)
	ProgressBar progressView;
	
	@ViewById (android.R.id.list)
	RecyclerView recyclerView;
	
    FacilityRecyclerViewAdapter recyclerViewAdapter;

    private static String SELECT_ACTION = "select-facility-from-list";
    private static String SELECT_LABEL = "Select Facility From List";
    private static String VIEW_LIST_ACTION = "view-facilities";
    private static String VIEW_LIST_LABEL = "View Facilities";
    private static String CATEGORY = "Calendar";
	
	@AfterViews
	public void setupFacilityList()
	{
        // The Context constructor leaves the adapter's items null, so it reports zero rows until
        // updateFacilitiesInUi supplies the list.
        recyclerViewAdapter = new FacilityRecyclerViewAdapter( getContext() );
        recyclerViewAdapter.setOnItemClickListener( new FacilityRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( View v, int position, FacilityJson facility )
            {
                startTimeSlotSelectionActivity( facility );
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager( getActivity() ));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        loadFacilities();
	}
	
	@Background
	protected void loadFacilities() {
		try
		{
			// This is a network call, so it runs in the @Background method. Only
			// HttpStatusCodeException is caught here; any other exception leaves this method.
			List<FacilityJson> facilities = serviceCatalog.getFacilityService().getCurrentCondoFacilities();

			updateFacilitiesInUi( facilities );
		}
		catch(HttpStatusCodeException e)
		{
			getRemoteLogger().logException(e);
			updateFacilitiesInUi( null );
		}
	}
 
    @UiThread
    protected void updateFacilitiesInUi( List<FacilityJson> facilities )
    {
        //the fragment may be detached or its view destroyed by the time the list arrives
        if ( getActivity()!= null && recyclerView != null )
        {
            if ( facilities != null )
            {
                // The list is sorted in place with String.compareTo, which is case-sensitive, so
                // "Pool" sorts before "gym". Names must be non-null for compareTo.
                Collections.sort( facilities, new Comparator<FacilityJson>() {
                    @Override
                    public int compare( FacilityJson o1, FacilityJson o2 )
                    {
                        if ( o1 != null && o2 != null )
                        {
                            return o1.name.compareTo( o2.name );
                        }
                        else
                        {
                            return -1;
                        }
                    }
                } );

                recyclerViewAdapter.setItems( facilities );
                // setItems does not notify, so the whole list is refreshed here.
                recyclerViewAdapter.notifyDataSetChanged();

                // The list and the progress bar are swapped only on success.
                recyclerView.setVisibility( View.VISIBLE );
                progressView.setVisibility( View.GONE );
            }
            else
            {
                // A null list shows a general error toast and is logged. The progress bar stays
                // visible and the list stays hidden.
                Toast.makeText( getActivity(), getContext().getResources().getString( R.string.error_general ), Toast.LENGTH_LONG ).show();
                getRemoteLogger().log( "Facilities list is null." );
            }
        }
    }
	
	private void startTimeSlotSelectionActivity(FacilityJson facility) {
		Intent intent = new Intent(getContext(), TimeSlotSelectionActivity.class);
		// This literal equals the value of FacilityDetailsActivity.EXTRA_FACILITY.
		intent.putExtra("EXTRA_FACILITY", facility);
		startActivity(intent);
	}
	
}
