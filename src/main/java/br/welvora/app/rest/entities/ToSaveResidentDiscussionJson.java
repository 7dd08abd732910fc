/*
 * Request body for saving a resident discussion, read and written by Jackson with unknown
 * properties ignored.
 */
package br.welvora.app.rest.entities;

import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFinality;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Json Entity to save a resident discussion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToSaveResidentDiscussionJson {

    public String entityFilterId;

    public ResidentDiscussionFinality finality;

    /**
     * Starts as an empty list rather than null, so callers can add attachments directly.
     */
    public List<MessageAttachment> attachments = new ArrayList<>();

    public String title = null;
    public String text = null;

    /**
     * Defaults to the moment the object is built, so a body that never sets factDate carries its
     * construction time.
     */
    public Date factDate = new Date();
    public boolean acceptConversation = false;
    public String observation = null;
    public boolean archived = false;

    public String recipientId = null;

    public String categoryId = null;

    /**
     * Default empty constructor
     */
    public ToSaveResidentDiscussionJson() {
    }
}
