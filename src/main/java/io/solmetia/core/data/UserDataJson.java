/*
 * Holds a user's account, contact and session data as a Jackson-mapped object that can also be
 * passed between Android components as a Parcelable. The role list drives every access check:
 * hasPermission and hasRole match role ids per condo, while hasClearance and
 * getFirstUserGroupDisplayName match feature permissions expanded through getChildPermissions.
 * getRoleStringResource tries a fixed series of feature and permission pairs to choose a display
 * name, and getPropertyDesc and isLobbyman join roles to properties by prop_id. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order.
 */
package io.solmetia.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserDataJson implements Parcelable, IFeedEntity {
    public String currentCondoId = null;

    // Sign up vars
    public String username = null;
    public String password = null;
    public String auth_token = null;

    public String fb_user = null;
    public String login_type = null;

    public String first_name = null;
    public String name = null;
    public String last_name = null;
    public String id = null;
    public String pictureUrl = null;
    public String smallPictureUrl = null;
    public String phone = null;
    public String phone2 = null;
    public String documentNumber = null;
    public String billingDocument = null;
    public String email = null;

    public String logonToken = null;
    public Boolean inDebit = null;

    public String platform = null;
    public String platformVersion = null;
    /**
     * Defaults to 0 rather than null, so the NON_NULL inclusion rule still serializes it unless it
     * is set to null explicitly.
     */
    public Integer restApiLevel = 0;

    public Boolean hasLoggedIn = null;
    public Boolean linkedToAssociaAccount = null;

    /**
     * The lists start empty so the role and property loops work on a newly built object; only
     * isDelinquent and hasLobbymanOrHigherRole check for null before iterating.
     */
    public List<RoleJson> roles = new ArrayList<RoleJson>();
    public List<UserPropertyJson> properties = new ArrayList<UserPropertyJson>();
    public MobileNotificationSettingsJson mobileNotificationSettings = new MobileNotificationSettingsJson();

    public List<PhoneJson> phones = new ArrayList<PhoneJson>();
    public List<VehicleJson> vehicles = new ArrayList<VehicleJson>();

    public Boolean hasAccount = null;

    public UserDataJson() {
    }

    /**
     * Becomes true as soon as any linked property has its own inDebit flag set; the top-level
     * inDebit field is not consulted.
     */
    @JsonIgnore
    public boolean isDelinquent() {

        if (properties != null) {
            for (UserPropertyJson k : properties) {
                if (k.inDebit) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * permissionOf supplies the role ids that satisfy the required role. A user role counts if it
     * belongs to this condo, or if it is SUPER in any condo, and its id is in that list.
     */
    public boolean hasPermission(RoleEnum requiredRoleEnum, CondoJson condo) {
        List<String> permittedRoles = requiredRoleEnum.permissionOf();

        // A null condo gives false before any role is examined.
        if (condo == null) {
            return false;
        }

        for (RoleJson userRole : this.roles) {
            // User role must belong to a given condo OR the user is SUPER
            if (RoleEnum.SUPER.roleId().equals(userRole.getRole_id()) || condo.getId().equals(userRole.getCondo_id())) {
                for (String permittedRole : permittedRoles) {
                    if (permittedRole.equals(userRole.getRole_id())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlike hasPermission, this needs an exact role id match in this condo. It has no SUPER
     * bypass and no permissionOf expansion.
     */
    public boolean hasRole(RoleEnum roleEnum, CondoJson condo) {
        if (condo == null) {
            return false;
        }

        for (RoleJson role : this.roles) {
            if (condo.getId().equals(role.getCondo_id()) &&
                    role.getRole_id() != null && role.getRole_id().equals(roleEnum.roleId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * condo is dereferenced for any role that has a permission list, so callers must pass a
     * non-null condo.
     */
    public boolean hasClearance(Feature feature, Permission permission, CondoJson condo) {
        for (RoleJson role : roles) {
            if (role.getPermissionList() == null || !condo.getId().equals(role.getCondo_id())) {
                // this role is not valid for this condo and isn't SUPER, we ignore it
                if (!"SUPER".equals(role.getRole_id())) {
                    continue;
                }
            }

            // A granted level also covers every lower level. For example, a role granting
            // Calendars ADMIN asked for Calendars VIEW gives getChildPermissions(ADMIN) = [ADMIN,
            // CREATE_FOR_OTHERS, VIEW], which contains VIEW, so the result is true.
            for (FeaturePermissionJson featurePermission : role.getPermissionList()) {
                if (featurePermission.getFeature() == feature &&
                        getChildPermissions(featurePermission.getPermission()).contains(permission)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same matching as hasClearance but without the SUPER exception, so only roles in
     * this condo can supply the name. Returns null when none match.
     */
    public String getFirstUserGroupDisplayName(Feature feature, Permission permission, CondoJson condo) {
        for (RoleJson role : roles) {
            if (role.getPermissionList() == null || !condo.getId().equals(role.getCondo_id())) {
                // this role is not valid for this condo, we ignore it
                continue;
            }

            for (FeaturePermissionJson featurePermission : role.getPermissionList()) {
                if (featurePermission.getFeature() == feature &&
                        getChildPermissions(featurePermission.getPermission()).contains(permission)) {
                    return role.getDisplay_name();
                }
            }
        }

        return null;
    }

    /**
     * Maps a granted level to every level it implies, ordered SUPER > ADMIN > CREATE_FOR_OTHERS >
     * VIEW. Any other enum value returns an empty list and so grants nothing.
     */
    private List<Permission> getChildPermissions(Permission permission) {
        switch (permission) {
            case SUPER:
                return Arrays.asList(Permission.SUPER, Permission.ADMIN, Permission.CREATE_FOR_OTHERS, Permission.VIEW);

            case ADMIN:
                return Arrays.asList(Permission.ADMIN, Permission.CREATE_FOR_OTHERS, Permission.VIEW);

            case CREATE_FOR_OTHERS:
                return Arrays.asList(Permission.CREATE_FOR_OTHERS, Permission.VIEW);

            case VIEW:
                return Arrays.asList(Permission.VIEW);
        }

        return Arrays.asList();
    }

    /**
     * Checks role ids against LOBBYMAN's permitted list across all condos, not just one.
     */
    @JsonIgnore
    public boolean hasLobbymanOrHigherRole() {
        if (this.roles == null || this.roles.isEmpty()) {
            return false;
        }

        for (RoleJson role : this.roles) {
            if (RoleEnum.LOBBYMAN.permissionOf().contains(role.getRole_id())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the fine_description field, not getFineDescription(), of the first role in this
     * condo that links to a known property. Roles without a matching property are skipped.
     */
    @JsonIgnore
    public Optional<String> getPropertyDesc(CondoJson condo) {
        for (RoleJson role : roles) {
            if (condo.getId().equals(role.getCondo_id())) {
                Optional<UserPropertyJson> optionalProperty = getPropertyForRole(role);
                if (optionalProperty.isPresent()) {
                    return Optional.of(optionalProperty.get().fine_description);
                }
            }
        }

        return Optional.absent();
    }

    /**
     * Tries the pairs from highest to lowest level and returns the first display name found. The
     * result may be null when no role in this condo satisfies the pair being probed.
     */
    @JsonIgnore
    public String getRoleStringResource(CondoJson condo) {
        if(hasClearance(Feature.Settings, Permission.SUPER, condo)) {
            return getFirstUserGroupDisplayName(Feature.Settings, Permission.SUPER, condo);
        }

        if(hasClearance(Feature.Neighbors, Permission.ADMIN, condo)) {
            return getFirstUserGroupDisplayName(Feature.Neighbors, Permission.ADMIN, condo);
        }

        if (hasClearance(Feature.Calendars, Permission.CREATE_FOR_OTHERS, condo)) {
            return getFirstUserGroupDisplayName(Feature.Calendars, Permission.CREATE_FOR_OTHERS, condo);
        }

        return getFirstUserGroupDisplayName(Feature.TrusteeDiscussion, Permission.VIEW, condo);
    }

    /**
     * Counts this condo's roles that carry a prop_id and stops as soon as the count reaches 2. For
     * example, prop_ids "A" and "B" return true on the second role. Duplicate prop_ids are counted
     * twice, and a null condo gives false.
     */
    @JsonIgnore
    public boolean hasMultipleProperties(CondoJson condo) {
        if (condo != null) {
            int propCount = 0;

            for (RoleJson role : roles) {
                if (condo.getId().equals(role.getCondo_id()) && role.getProp_id() != null) {
                    propCount += 1;
                }

                if (propCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear match on prop_id. A role without a prop_id never matches and gives absent.
     */
    private Optional<UserPropertyJson> getPropertyForRole(RoleJson role) {
        for (UserPropertyJson property : properties) {
            if (role.getProp_id() != null && role.getProp_id().equals(property.prop_id)) {
                return Optional.of(property);
            }
        }
        return Optional.absent();
    }

    @Override
    public String toString() {
        // Null names are concatenated as the text "null".
        return first_name +" "+ last_name;
    }

    public boolean isLobbyman(CondoJson currentCondoEntity) {
        // Needs lobbyman-level permission in the condo and no linked property description there,
        // so a user who also holds a property in that condo is not treated as lobbyman.
        return hasPermission(RoleEnum.LOBBYMAN, currentCondoEntity) && !getPropertyDesc(currentCondoEntity).isPresent();
    }

    /**
     * Reads in exactly the order writeToParcel writes, and any change must be mirrored there.
     * Fields that are not parcelled, such as currentCondoId, password, auth_token, phone and
     * restApiLevel, keep their initializer defaults.
     */
    private UserDataJson(Parcel in) {
        id = in.readString();
        username = in.readString();
        fb_user = in.readString();

        first_name = in.readString();
        name = in.readString();
        last_name = in.readString();

        documentNumber = in.readString();
        billingDocument = in.readString();
        email = in.readString();

        pictureUrl = in.readString();
        smallPictureUrl = in.readString();

        // Fills the list already created by the field initializer.
        in.readTypedList(properties, UserPropertyJson.CREATOR);

        // Comes back as true or false, never null; a null that was written out as 0 reads back as
        // false.
        hasLoggedIn = in.readInt() == 1;
        linkedToAssociaAccount = in.readInt() == 1;

        mobileNotificationSettings = in.readParcelable(MobileNotificationSettingsJson.class.getClassLoader());

        in.readTypedList(roles, RoleJson.CREATOR);
        in.readTypedList(phones, PhoneJson.CREATOR);
        in.readTypedList(vehicles, VehicleJson.CREATOR);

        hasAccount = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(fb_user);

        dest.writeString(first_name);
        dest.writeString(name);
        dest.writeString(last_name);

        dest.writeString(documentNumber);
        dest.writeString(billingDocument);
        dest.writeString(email);

        dest.writeString(pictureUrl);
        dest.writeString(smallPictureUrl);
        dest.writeTypedList(properties);

        // Both null and false are written as 0.
        dest.writeInt(hasLoggedIn != null && hasLoggedIn ? 1 : 0);
        dest.writeInt(linkedToAssociaAccount != null && linkedToAssociaAccount ? 1 : 0);

        dest.writeParcelable(mobileNotificationSettings, flags);

        dest.writeTypedList(roles);
        dest.writeTypedList(phones);
        dest.writeTypedList(vehicles);

        dest.writeInt(hasAccount != null && hasAccount ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this static field; createFromParcel delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<UserDataJson> CREATOR = new Parcelable.Creator<UserDataJson>() {
        @Override
        public UserDataJson createFromParcel(Parcel in) {
            return new UserDataJson(in);
        }

        @Override
        public UserDataJson[] newArray(int size) {
            return new UserDataJson[size];
        }
    };

    @Override
    @JsonIgnore
    public String getMainEntityId() {
        return id;
    }
}
