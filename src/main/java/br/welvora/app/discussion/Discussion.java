/*
 * Read-only, parcelable contract for a discussion: its title, text, creator, creation date and
 * picture URLs.
 */
package br.welvora.app.discussion;

import android.os.Parcelable;

import io.solmetia.core.data.UserDataJson;

import java.util.Date;
import java.util.List;

public interface Discussion extends  Parcelable {
    String getTitle();

    String getText();

    UserDataJson getCreatedBy();

    Date getCreationDate();

    List<String> getPicturesUrl();
}
