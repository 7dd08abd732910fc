/*
 * Describes a recurring payment to create: amount, frequency, start and end dates, processor
 * source id and two type strings. Jackson omits null fields on output and skips unknown ones on
 * input. The Parcel form keeps every field in a fixed order that the Parcel constructor and
 * writeToParcel share.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateRecurringPaymentRequest implements Parcelable {

    public int amount;
    public Date startDate;
    public Date endDate;
    public int frequency;
    public String paymentProcessorSourceId;
    public String recurringType;
    public String sourceType;

    protected CreateRecurringPaymentRequest(Parcel in) {
        this.amount = in.readInt();
        // Frequency is read right after amount, not in declaration order, to match writeToParcel,
        // which puts both ints first; any reordering must change both methods together.
        this.frequency = in.readInt();
        this.startDate = (Date) in.readSerializable();
        this.endDate = (Date) in.readSerializable();
        this.paymentProcessorSourceId = in.readString();
        this.recurringType = in.readString();
        this.sourceType = in.readString();
    }

    public CreateRecurringPaymentRequest() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeInt(this.frequency);
        // Dates go in as Serializable, so a null date stays null and is read back with a cast to
        // Date.
        dest.writeSerializable(this.startDate);
        dest.writeSerializable(this.endDate);
        dest.writeString(this.paymentProcessorSourceId);
        dest.writeString(this.recurringType);
        dest.writeString(this.sourceType);
    }

    public static final Parcelable.Creator<CreateRecurringPaymentRequest> CREATOR = new Parcelable.Creator<CreateRecurringPaymentRequest>() {
        @Override
        public CreateRecurringPaymentRequest createFromParcel(Parcel source) {
            return new CreateRecurringPaymentRequest(source);
        }

        @Override
        public CreateRecurringPaymentRequest[] newArray(int size) {
            return new CreateRecurringPaymentRequest[size];
        }
    };
}
