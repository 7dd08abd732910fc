package br.welvora.app.widget.attachments.add

import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment
import io.solmetia.core.data.DocumentJson

/** Endpoints and target type for the supported attachments */
enum class AttachmentType(val attachmentEndpoint: String, val target: Class<*>) {
    /** Alert type */
    ALERT("/api/v1/alerts/attachments", DocumentJson::class.java),
    /** Message type */
    MESSAGE("/api/v1/messages/attachments", MessageAttachment::class.java),
    /** Assignment type */
    ASSIGNMENT("/api/v1/assignments/attachments", AssignmentAttachment::class.java),
    /** Request type */
    REQUEST("/api/v1/requests/attachments", AttachmentJson::class.java),
    /** Document type */
    DOCUMENTS("document/uploadTempDocument", DocumentJson::class.java)
}
