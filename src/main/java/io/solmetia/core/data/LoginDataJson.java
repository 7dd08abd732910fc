/*
 * Holds the login response that Jackson reads from JSON: the user, the tokens, the selected condo
 * id, status flags, roles, condos, error details and intro banners. It can travel as a Parcelable,
 * with the constructor reading fields in the order writeToParcel writes them. getCurrentCondo
 * resolves currentCondoId against condos, and hasLobbymanOrHigherRole tests the roles against the
 * permission set of RoleEnum.LOBBYMAN.
 */
package io.solmetia.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginDataJson implements Parcelable {

    public static final Creator<LoginDataJson> CREATOR = new Creator<LoginDataJson>() {
        @Override
        public LoginDataJson createFromParcel(Parcel source) {
            return new LoginDataJson(source);
        }

        @Override
        public LoginDataJson[] newArray(int size) {
            return new LoginDataJson[size];
        }
    };
    /**
     * These defaults keep the user, lists and most strings non-null when a field is absent from
     * the JSON; jwt, currentCondoId and errorType stay null instead.
     */
    public UserDataJson user = new UserDataJson();
    public String logon_token = "";
    public String jwt = null;
    public String currentCondoId = null;
    public boolean success = false;
    public boolean activeCondo = false;
    public boolean inDebit = false;
    public ArrayList<RoleJson> roles = new ArrayList<>();
    public ArrayList<CondoJson> condos = new ArrayList<>();
    public LoginErrorType errorType = null;
    public String errorMessage = "";
    public ArrayList<IntroBannerJson> introBanners = new ArrayList<>();

    public LoginDataJson() {
    }

    protected LoginDataJson(Parcel in) {
        this.user = in.readParcelable(UserDataJson.class.getClassLoader());
        this.logon_token = in.readString();
        this.jwt = in.readString();
        this.currentCondoId = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        this.success = in.readByte() != 0;
        this.activeCondo = in.readByte() != 0;
        this.inDebit = in.readByte() != 0;
        this.roles = in.createTypedArrayList(RoleJson.CREATOR);
        this.condos = in.createTypedArrayList(CondoJson.CREATOR);
        // The enum is parcelled by name, with null meaning no error; a name that LoginErrorType
        // lacks makes valueOf throw.
        final String errorTypeName = in.readString();
        this.errorType = errorTypeName != null ? LoginErrorType.valueOf(errorTypeName) : null;
        this.errorMessage = in.readString();
        this.introBanners = in.createTypedArrayList(IntroBannerJson.CREATOR);
    }

    @Nullable
    public CondoJson getCurrentCondo() {
        // Scans every condo without stopping, so with duplicate ids the last match wins; a null
        // id, a null list or no match gives null.
        if (currentCondoId != null && condos != null) {
            CondoJson found = null;
            for (CondoJson condo : condos) {
                if (condo.getId() != null && condo.getId().equals(currentCondoId)) {
                    found = condo;
                }
            }
            return found;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.logon_token);
        dest.writeString(this.jwt);
        dest.writeString(this.currentCondoId);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeByte(this.activeCondo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inDebit ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.roles);
        dest.writeTypedList(this.condos);
        dest.writeString(this.errorType != null ? this.errorType.name() : null);
        dest.writeString(this.errorMessage);
        dest.writeTypedList(this.introBanners);
    }

    /**
     * Checks that at least one of the roles of the user is lobby or higher.
     *
     * @return true if the user has a lobby man role or higher.
     */
    @JsonIgnore
    public boolean hasLobbymanOrHigherRole() {
        if (roles == null || roles.isEmpty()) return false;

        // Returns true on the first role whose role_id appears in the LOBBYMAN permission set; a
        // null or empty roles list gives false.
        for (RoleJson roleJson : roles) {
            final RoleEnum requiredRole = RoleEnum.LOBBYMAN;
            final String userRole = roleJson.getRole_id();
            if (requiredRole.permissionOf().contains(userRole)) {
                return true;
            }
        }
        return false;
    }
}
