/*
 * Carries one feed entry whose payload is a JSON string, plus its type, id and timestamps. Jackson
 * maps incoming JSON onto the public fields and the entityType setter, ignoring unknown
 * properties. getEntity parses the payload with Gson into the class the entity type names, and the
 * Parcelable methods let entries pass between Android components.
 */
package br.welvora.app.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedStoryJson implements Parcelable {

    /**
     * Its adapter reads dates as epoch milliseconds, so payload dates must be plain numbers.
     */
    private static GsonBuilder builder  = new GsonBuilder();
    /**
     * Has no date adapter and is used only after the numeric date parse fails.
     */
    private static GsonBuilder legacy = new GsonBuilder();


    static {
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
                    throws JsonParseException {
                return new Date(jsonElement.getAsJsonPrimitive().getAsLong());
            }
        });

    }

    public FeedStoryJson() {
    }

    protected FeedStoryJson(Parcel in) {
        feedId = in.readString();
        entity = in.readString();
        int tmpEntityType = in.readInt();
        // -1 stands for a null type; other values are enum ordinals, so reordering FeedEntityType
        // changes how parcelled data is read back.
        entityType = tmpEntityType == -1 ? null : FeedEntityType.values()[tmpEntityType];
        updatedAt = (Calendar) in.readSerializable();
        createdAt = (Calendar) in.readSerializable();
    }

    public static final Creator<FeedStoryJson> CREATOR = new Creator<FeedStoryJson>() {
        @Override
        public FeedStoryJson createFromParcel(Parcel in) {
            return new FeedStoryJson(in);
        }

        @Override
        public FeedStoryJson[] newArray(int size) {
            return new FeedStoryJson[size];
        }
    };

    private FeedEntityType entityType = FeedEntityType.UnknownActivity;

    public String feedId;
    public String entity;

    public Object getEntity() {
        Object obj = null;
        if (entityType.getEntityClass() != null) {
          try {
            // Returns null when the type names no entity class; a NumberFormatException from a
            // non-numeric date triggers a second parse with the legacy builder.
            obj = builder.create().fromJson(entity, entityType.getEntityClass());
          } catch (NumberFormatException nfe){
            obj = legacy.create().fromJson(entity, entityType.getEntityClass());
          }
        }
        return obj;
    }

    public Calendar updatedAt = null;
    public Calendar createdAt = null;

    @JsonProperty("entityType")
    public void setEntityType(String entityTypeStr) {
        // Matches enum names exactly; an unknown or null string leaves the current type, initially
        // UnknownActivity, unchanged.
        for (FeedEntityType type : FeedEntityType.values()) {
            if (type.name().equals(entityTypeStr)) {
                this.entityType = type;
                return;
            }
        }
    }

    @JsonProperty("entityType")
    public FeedEntityType getEntityType() {
       return entityType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, and the two must stay
        // aligned.
        dest.writeString(feedId);
        dest.writeString(entity);
        dest.writeInt(entityType == null ? -1 : entityType.ordinal());
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(createdAt);
    }
}
