/*
 * Shows the details of one facility that the launching Intent carries under EXTRA_FACILITY.
 * onCreate reads that Parcelable and sets the title before any views are bound. The two
 * @AfterViews methods then fill the text views and install the toolbar, and both read
 * currentFacility. onCreate therefore needs the extra to be present, because every later step uses
 * currentFacility without a null check.
 */
package br.welvora.app.calendar.facility;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.FacilityJson;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_facility_details)

public class FacilityDetailsActivity extends SCActivity
{
	
	public final static String EXTRA_FACILITY = "EXTRA_FACILITY";
	
	private FacilityJson currentFacility = null;
	
	@ViewById(R.id.txtFacilityDetails)
	TextView txtFacilityDetails;
    
	@ViewById( R.id.txtCapacity )
	TextView txtCapacity;
	
	@ViewById(R.id.lblPrice)
	TextView lblPrice;
	
	@ViewById(R.id.txtPrice)
	TextView txtPrice;
	
	@ViewById(R.id.txtSlots)
	TextView txtSlots;
	
	@ViewById(R.id.cancelDays)
	TextView cancelDays;
	
	@ViewById(R.id.price_layout)
	LinearLayout priceLayout;
	
	@ViewById(R.id.toolbar)
    Toolbar toolbarView;
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
		// The intent must carry the extra. getParcelable returns null for a missing key, and the
		// next line dereferences the result.
		currentFacility = extras.getParcelable(EXTRA_FACILITY);

		setTitle(currentFacility.name);
    }

    @AfterViews
	protected void initialize() {
	    
		txtFacilityDetails.setText(currentFacility.description);
   
		txtCapacity.setText(getCapacityText());
		definePrice();
        txtSlots.setText(getSlotText());
        cancelDays.setText(getCancelText());
	}

	@AfterViews
    protected void setupActionBar(){
        
         setSupportActionBar(toolbarView);

         getSupportActionBar().setHomeButtonEnabled(true);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setTitle(currentFacility.name);
    }

    /**
     * The toolbar's up button closes this screen. Returning true marks the menu event as handled.
     */
    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked(){
        this.finish();
        return true;
    }
    
	private String getCancelText() {
		// Zero means there is no cancellation deadline. Any other value fills the
		// facility_cancel_up_to placeholder through MessageFormat, which formats numbers with
		// locale grouping, so 1000 can appear as "1,000".
		if(currentFacility.minCancelTime == 0)
		{
			return getString(R.string.facility_cancel_anytime);
		}
		
		return MessageFormat.format(getString(R.string.facility_cancel_up_to), currentFacility.minCancelTime);
	}

	private String getSlotText() {
		// When availabilityDescription is null, a dash is shown so the field is never blank.
		if(currentFacility.availabilityDescription != null)
        {
        	return currentFacility.availabilityDescription;
        }
        else
        {
        	return "-";
        }
	}

	private void definePrice() {
		   // A zero price hides the whole price row. Any other price is formatted as currency
		   // using a Locale built from the locale_language_code and locale_country_code resources,
		   // so the symbol follows those resources and not the device locale.
		   if(currentFacility.getPrice() == 0)
	        {
	        	priceLayout.setVisibility(View.GONE);
	        }
	        else
	        {
	        	priceLayout.setVisibility(View.VISIBLE);
	        
	        	NumberFormat format = NumberFormat.getCurrencyInstance(new Locale( getApplicationContext().getResources().getString(R.string.locale_language_code), getApplicationContext().getResources().getString(R.string.locale_country_code)));                
	        
	        	txtPrice.setText(format.format(currentFacility.getPrice()));
	        }
	}

	private String getCapacityText() {
		// capacity is a string and is parsed only to decide whether to add the people suffix. "12"
		// gives "12 " plus facility_people, and "1" gives "1". For "abc" the parse fails, capacity
		// stays 0, and "abc" is shown with no suffix.
		Integer capacity = 0;
		
		try
		{
			capacity = Integer.parseInt(currentFacility.capacity);
		}
		catch(Exception e)
		{}
		
		return (new StringBuilder())
				.append(currentFacility.capacity)
				.append( capacity > 1 ? " " + getString(R.string.facility_people) : "")
				.toString();
	}
}
