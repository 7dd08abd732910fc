/*
 * Request body for saving a trustee discussion; Jackson ignores unknown properties when reading
 * it.
 */
package br.welvora.app.rest.entities;

import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionCategory;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Json Entity to save a trustee discussion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToSaveTrusteeDiscussionJson {

    public String entityFilterId;

    /**
     * Pictures start as an empty list, while attachments stay null until set.
     */
    public List<String> pictureURLs = new ArrayList<>();
    public List<AttachmentJson> attachments;

    public String title = null;
    public String text = null;

    public String categoryId = null;
    public String categoryAlias;

    /**
     * Defaults to GENERAL when neither the caller nor the JSON sets a category.
     */
    public TrusteeDiscussionCategory category = TrusteeDiscussionCategory.GENERAL;

    /**
     * Default empty constructor
     */
    public ToSaveTrusteeDiscussionJson() {
    }
}
